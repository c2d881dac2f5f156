/*
 * Tests four path-based stream providers. FileIOProvider reads and writes under a root and an
 * optional subfolder, with optional gzip. FileStreamProvider reads plain files, ClassPathProvider
 * reads resources next to a class, and ServletContextStreamProvider is backed by a proxy
 * ServletContext. Each test writes through a provider or into the temporary folder and reads back
 * through a provider. The error cases pin the exception type and the message each provider uses
 * for a missing resource.
 */
package com.tibco.io.provider;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProvidersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Casts each byte to a char, so it only round-trips single-byte text such as the ASCII used
     * here; it also closes the stream.
     */
    static String readAll(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) text.append((char) c);
        in.close();
        return text.toString();
    }

    private static void write(IOProvider provider, String path, String text) throws IOException {
        OutputStream out = provider.getOutputStream(path);
        out.write(text.getBytes("US-ASCII"));
        out.close();
    }

    @Test
    public void testJ6FilesUnderARoot() throws IOException {
        File root = new File(folder.getRoot(), "new/root");
        // The root folder does not exist yet; the write is expected to create root/sub on the way,
        // as the direct file read below checks.
        FileIOProvider plain = new FileIOProvider(root, "sub", false);
        write(plain, "a.txt", "plain text");
        assertEquals("plain text", readAll(plain.getStreamAtPath("a.txt")));
        assertEquals("plain text", new String(Files.readAllBytes(new File(root, "sub/a.txt").toPath()), "US-ASCII"));

        FileIOProvider gzipped = new FileIOProvider(root, "zipped", true);
        write(gzipped, "b.txt", "zipped text");
        assertEquals("zipped text", readAll(gzipped.getStreamAtPath("b.txt")));
        InputStream raw = new FileInputStream(new File(root, "zipped/b.txt"));
        // The first two bytes on disk match the gzip header, so the provider compressed the file
        // while reading it back decompressed.
        assertEquals(0x1f, raw.read());
        assertEquals(0x8b, raw.read());
        raw.close();

        // A FileStreamProvider on the same root reads the plain file when the subfolder is given
        // as part of the path.
        assertEquals("plain text", readAll(new FileStreamProvider(root.getPath()).getStreamAtPath("sub/a.txt")));
        // A null subfolder makes paths start at the root itself, and gzip must still be on to read
        // the compressed file.
        assertEquals("zipped text", readAll(new FileIOProvider(root, null, true).getStreamAtPath("zipped/b.txt")));
    }

    @Test
    public void missingFilesUnderARoot() throws IOException {
        // FileIOProvider is expected to report a missing file as a plain IOException whose message
        // starts with its class name; because of the catch order, a FileNotFoundException fails
        // the test.
        try {
            new FileIOProvider(folder.getRoot(), null, false).getStreamAtPath("none.txt");
            fail();
        } catch (FileNotFoundException ex) {
            fail("expected a plain IOException");
        } catch (IOException ex) {
            assertTrue(ex.getMessage().startsWith("FileIOProvider:"));
        }
        try {
            // FileStreamProvider, unlike FileIOProvider, lets FileNotFoundException through.
            new FileStreamProvider(folder.getRoot()).getStreamAtPath("none.txt");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void testJ7ClassPathResources() throws IOException {
        StreamProvider provider = new ClassPathProvider(ProvidersTest.class);
        // The path is relative to the class's package, so the test's own compiled class is found;
        // its first bytes are the class-file magic CA FE.
        InputStream in = provider.getStreamAtPath("ProvidersTest.class");
        assertEquals(0xCA, in.read());
        assertEquals(0xFE, in.read());
        in.close();
        try {
            provider.getStreamAtPath("none.txt");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    /** The ServletContext a container hands in: resources come from the temporary folder. */
    private ServletContext servletContext() {
        // A dynamic proxy stands in for a container's ServletContext. It allows only
        // getResourceAsStream, and it returns null for a missing file, as that method does for an
        // absent resource.
        return (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { ServletContext.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    assertEquals("getResourceAsStream", method.getName());
                    File file = new File(folder.getRoot(), (String) args[0]);
                    return file.isFile() ? new FileInputStream(file) : null;
                }
            });
    }

    @Test
    public void testJ8WebAppResources() throws IOException {
        File images = folder.newFolder("images");
        Files.write(new File(images, "a.txt").toPath(), "web text".getBytes("US-ASCII"));
        // The provider puts the base folder in front of each path, with slashes; the message below
        // shows a.txt is looked up as /images/a.txt.
        StreamProvider provider = new ServletContextStreamProvider(servletContext(), "images");
        assertEquals("web text", readAll(provider.getStreamAtPath("a.txt")));
        try {
            provider.getStreamAtPath("b.txt");
            fail();
        } catch (FileNotFoundException ex) {
            assertTrue(ex.getMessage().startsWith("/images/b.txt"));
        }
    }

    @Test
    public void servletPathSlashRules() throws IOException {
        // The base folder must have neither a leading nor a trailing slash, since the provider
        // adds them itself, and a path given to getStreamAtPath must not start with a slash
        // either.
        for (String bad : new String[] { "/images", "images/" }) {
            try {
                new ServletContextStreamProvider(servletContext(), bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            new ServletContextStreamProvider(servletContext(), "images").getStreamAtPath("/a.txt");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
