/*
 * Tests what URI does with the resource it names. The file cases cover creating, listing, renaming
 * and deleting files; the others cover in-memory byte URIs, urn names bound to a physical URI, and
 * registering the scheme classes as plugins. UriUrlTest shares the static read and write helpers.
 * read closes the stream it drains and write closes the writer, so each round trip is complete
 * before the next check. File tests run in a temporary folder, while urn registration goes to the
 * registry URI.getRegistry returns.
 */
package com.tibco.io.uri;

import static org.junit.Assert.*;

import com.tibco.io.IOHelper;
import com.tibco.ui.plugin.PluginRegistry;
import com.tibco.util.RuntimeWrapException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/** What URIs do with the resources they name: files, bytes, urn names and plugin schemes. */
public class UriResourcesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Decodes only after the whole copy is done, so a multi-byte character split across copy
     * buffers still decodes correctly.
     */
    static String read(InputStream in, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOHelper.copy(in, out);
        in.close();
        return out.toString(encoding);
    }

    static void write(URI uri, String encoding, String text) throws IOException {
        Writer writer = uri.createWriter(encoding);
        writer.write(text);
        writer.close();
    }

    @Test
    public void testJ12FileOperations() throws IOException {
        URI dir = new URI(new File(folder.getRoot(), "d/e"));
        // mkdir only creates the last folder, so it fails while d is missing; mkdirs then creates
        // both. exists is expected to be false for a folder.
        assertFalse(dir.mkdir());
        assertTrue(dir.mkdirs());
        assertTrue(dir.isFolder());
        assertFalse(dir.exists());

        URI doc = new URI(dir, "a.xml");
        assertFalse(doc.exists());
        assertFalse(doc.isReadOnly());
        write(doc, "ISO-8859-1", "caf\u00e9");
        assertTrue(doc.exists());
        // café in ISO-8859-1 takes one byte per character, so the file is 4 bytes long.
        assertEquals(4, doc.getLength());
        // lastModified returns a Date whose millisecond time must match the file on disk;
        // getUIName of the folder gives its platform path.
        assertEquals(new File(dir.getUIName(), "a.xml").lastModified(), doc.lastModified().getTime());
        assertEquals("caf\u00e9", read(doc.createInputStream(), "ISO-8859-1"));
        write(new URI(dir, "b.TXT"), "UTF-8", "b");
        assertTrue(new URI(dir, "sub").mkdir());

        Set names = new HashSet();
        // With the filter "xml", the listing is expected to hold a.xml and the folder sub but not
        // b.TXT, so folders pass whatever the filter.
        for (Enumeration e = dir.listContents(new Object[] { "xml" }); e.hasMoreElements();) {
            names.add(((URI) e.nextElement()).getShortName());
        }
        assertEquals(new HashSet(java.util.Arrays.asList("a.xml", "sub")), names);
        // Listing a file instead of a folder returns null.
        assertNull(doc.listContents(new Object[] { "xml" }));

        // renameTo returns a new URI in the same folder and leaves the old URI naming a file that
        // is gone; renaming a deleted file returns null.
        URI renamed = doc.renameTo("c.xml");
        assertEquals("c.xml", renamed.getShortName());
        assertFalse(doc.exists());
        assertEquals(dir.getFullName(), renamed.getParent().getFullName());
        assertTrue(renamed.delete());
        assertFalse(renamed.exists());
        assertNull(renamed.renameTo("d.xml"));
    }

    @Test
    public void testJ14InMemoryBytes() throws Exception {
        URI bytes = URI.makeBytesURI("abc".getBytes("US-ASCII"));
        assertEquals("abc", read(bytes.createInputStream(), "US-ASCII"));
        assertEquals(URI.BYTES_SCHEME, bytes.getScheme());
        InputSource source = new InputSource(new ByteArrayInputStream(new byte[] { 1, 2 }));
        // An InputSource holding a byte stream is read fully into memory, which gives its 2-byte
        // length.
        assertEquals(2, URI.makeBytesURI(source).getLength());
        // é takes two bytes in UTF-8, so the length is 2.
        assertEquals(2, URI.makeBytesURIFromString("\u00e9", "UTF-8").getLength());
        assertEquals(0, URI.makeEmptyBytesURI().getLength());

        // Writing to a URIBytesScheme built as writable replaces its whole data: "old" is gone,
        // and "new é" is stored as UTF-8 bytes.
        URIBytesScheme writable = new URIBytesScheme("old".getBytes("US-ASCII"), true);
        write(new URI(writable), "UTF-8", "new \u00e9");
        assertEquals("new \u00e9", new String(writable.getData(), "UTF-8"));
        assertEquals("new \u00e9", read(writable.createInputStream(), "UTF-8"));
    }

    @Test
    public void bytesErrorPaths() throws IOException {
        try {
            // An unknown encoding name surfaces as a RuntimeWrapException around
            // UnsupportedEncodingException, not as a checked exception.
            URI.makeBytesURIFromString("x", "no-such-encoding");
            fail();
        } catch (RuntimeWrapException ex) {
            assertTrue(ex.getCause() instanceof UnsupportedEncodingException);
        }
        try {
            // Byte URIs from makeBytesURI are expected to be read-only, so asking for a writer
            // fails.
            URI.makeBytesURI(new byte[0]).createWriter();
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // An InputSource that holds only a character stream is expected to be rejected with
            // IllegalStateException.
            URI.makeBytesURI(new InputSource(new StringReader("<a/>")));
            fail();
        } catch (IllegalStateException expected) {
        }
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        };
        try {
            // A read failure while draining the InputSource is wrapped in RuntimeWrapException.
            URI.makeBytesURI(new InputSource(failing));
            fail();
        } catch (RuntimeWrapException ex) {
            assertTrue(ex.getCause() instanceof IOException);
        }
    }

    @Test
    public void testJ15UrnNames() throws IOException {
        // The urn scheme has to be registered with URI's registry before urn: text parses to it.
        new URIUrnScheme().registerSchemes(URI.getRegistry());
        URI urn = new URI("urn:a:b");
        assertEquals("urn", urn.getScheme());
        // The short name is expected to be the last colon-separated part, b.
        assertEquals("b", urn.getShortName());
        assertFalse(urn.exists());
        // With no physical URI bound, a urn names nothing: exists is false, and createInputStream
        // returns null instead of throwing.
        assertNull(urn.createInputStream());

        // Once the urn is bound to this file URI, writes and reads through the urn go to the file,
        // and the write creates it.
        URI physical = new URI(new File(folder.getRoot(), "urn.txt"));
        ((URIUrnScheme) urn.getSchemeObject()).setPhysicalURI(physical);
        write(urn, "UTF-8", "through urn");
        assertTrue(urn.exists());
        assertTrue(physical.exists());
        assertEquals("through urn", read(urn.createInputStream(), "UTF-8"));
        assertFalse(urn.isReadOnly());
    }

    @Test
    public void testJ16SchemesAsPlugins() {
        PluginRegistry plugins = PluginRegistry.getRegistry();
        URIFileScheme.registerPlugin(plugins);
        URIUrlScheme.registerPlugin(plugins);
        URIBytesScheme.registerPlugin(plugins);
        URIVFilesScheme.registerPlugin(plugins);
        URIUrnScheme.registerPlugin(plugins);
        // Five scheme classes registered under URIScheme.PLUGIN_NAME give a count of 5 and indices
        // 0 to 4 in registration order; index 5 returns null instead of throwing.
        assertEquals(5, plugins.getPluginApiCount(URIScheme.PLUGIN_NAME));
        assertTrue(plugins.getNthPlugin(URIScheme.PLUGIN_NAME, 4) instanceof URIUrnScheme);
        assertNull(plugins.getNthPlugin(URIScheme.PLUGIN_NAME, 5));
        assertEquals(0, plugins.getPluginApiCount("none"));

        // registerSchemes is expected to install the scheme plugins into URI; after that, urn text
        // parses and a bare absolute path still maps to file.
        URI.registerSchemes();
        URI urn = new URI("urn:x:y");
        assertEquals("urn", urn.getScheme());
        assertEquals("y", urn.getShortName());
        assertEquals("file", new URI("/tmp/x.xml").getScheme());
    }
}
