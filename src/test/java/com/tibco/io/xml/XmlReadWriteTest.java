/*
 * Tests that XMLStreamReader finds a document's encoding from a byte-order mark, its first bytes
 * or its XML declaration, and reads the text back unchanged. They also test how Java and XML
 * encoding names map to each other, and that XMLStreamWriter and XMLWriter write text in a chosen
 * encoding. The helpers bytes, readAll and detect build the inputs and check what is read back.
 */
package com.tibco.io.xml;

import static org.junit.Assert.*;

import com.tibco.io.impl.FileInputStreamSource;
import com.tibco.io.uri.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/** Reading XML in the encoding it is in, and writing it in a chosen one. */
public class XmlReadWriteTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards; only the file-based
     * test uses it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The declaration has no encoding attribute, so the reader must work out the encoding from a
     * mark or the first bytes, and the é makes a wrong guess show up in the text.
     */
    private static final String DOC = "<?xml version='1.0'?><a>caf\u00e9</a>";

    /**
     * Reads through a 7-char buffer so that text crosses many read calls; the 32 chars of DOC come
     * back as reads of 7, 7, 7, 7 and 4, then -1.
     */
    static String readAll(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[7];
        // Only -1 ends the loop; a read that returns 0 just goes round again.
        for (int n = reader.read(buffer, 0, 7); n != -1; n = reader.read(buffer, 0, 7)) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    /**
     * The prefix goes out before the encoded text, so it can act as a byte-order mark; UTF-16BE
     * and UTF-16LE write no mark of their own, so an empty prefix gives input with no mark.
     */
    private static byte[] bytes(byte[] prefix, String text, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(prefix);
        out.write(text.getBytes(encoding));
        return out.toByteArray();
    }

    /** Reads the bytes back, checks the text and returns the detected encoding. */
    private static String detect(byte[] data, String expectedText) throws IOException {
        // Only the stream is given, so the reader chooses the encoding itself.
        XMLStreamReader reader = new XMLStreamReader(new ByteArrayInputStream(data));
        assertEquals(expectedText, readAll(reader));
        return reader.getEncoding();
    }

    @Test
    public void testJ19ReadXmlInItsEncoding() throws IOException {
        String latin = "<?xml version='1.0' encoding='ISO-8859-1' standalone='yes'?><a>caf\u00e9</a>";
        File file = folder.newFile("latin.xml");
        OutputStream out = new FileOutputStream(file);
        out.write(latin.getBytes("ISO-8859-1"));
        out.close();

        // Encoding and standalone come from the declaration, read out of the file.
        XMLStreamReader fromSource = new XMLStreamReader(new FileInputStreamSource(file));
        assertEquals("ISO-8859-1", fromSource.getEncoding());
        assertEquals("ISO-8859-1", fromSource.getAssignedEncoding());
        assertEquals("yes", fromSource.getAssignedStandalone());
        // After reading '<', reset goes back to the start, so the next full read still equals
        // latin.
        fromSource.mark(100);
        assertEquals('<', fromSource.read());
        fromSource.reset();
        assertEquals(latin, readAll(fromSource));
        fromSource.close();
        // Reading after close must throw IOException.
        try {
            fromSource.read();
            fail();
        } catch (IOException expected) {
        }

        XMLStreamReader fromUri = new URI(file).createXMLStreamReader();
        assertEquals(latin, readAll(fromUri));
        assertEquals(latin, readAll(URI.createXMLStreamReader(new ByteArrayInputStream(latin.getBytes("ISO-8859-1")))));
        // available() always returns 0, like a pipe with nothing buffered yet; detection must
        // still read the declaration rather than rely on available().
        InputStream nothingAvailableYet = new FilterInputStream(new ByteArrayInputStream(latin.getBytes("ISO-8859-1"))) {
            @Override
            public int available() {
                return 0;
            }
        };
        XMLStreamReader fromPipe = new XMLStreamReader(nothingAvailableYet);
        assertEquals("ISO-8859-1", fromPipe.getEncoding());
        assertEquals(latin, readAll(fromPipe));

        XMLStreamReader fromReader = new XMLStreamReader(new StringReader(latin));
        assertEquals("ISO-8859-1", fromReader.getEncoding());
        assertEquals(latin, readAll(fromReader));

        // The encoding is given by the caller, and DOC declares none, so the assigned encoding is
        // null.
        XMLStreamReader given = new XMLStreamReader(new ByteArrayInputStream(DOC.getBytes("ISO-8859-1")), "ISO-8859-1");
        assertEquals(DOC, readAll(given));
        assertNull(given.getAssignedEncoding());

        InputSource source = new InputSource(new ByteArrayInputStream(latin.getBytes("ISO-8859-1")));
        assertEquals(latin, readAll(URI.createReader(source)));
        // UTF-16LE with no mark is named on the InputSource, so it need not be detected.
        source = new InputSource(new ByteArrayInputStream(DOC.getBytes("UTF-16LE")));
        source.setEncoding("UTF-16LE");
        assertEquals(DOC, readAll(URI.createReader(source)));
    }

    /**
     * Checks each byte-order mark, then input with no mark, then the declaration, then the case
     * where the caller's encoding wins.
     */
    @Test
    public void encodingDetection() throws IOException {
        byte[] none = new byte[0];
        assertEquals("UTF-8", detect(bytes(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, DOC, "UTF-8"), DOC));
        assertEquals("UTF-16BE", detect(bytes(new byte[] { (byte) 0xFE, (byte) 0xFF }, DOC, "UTF-16BE"), DOC));
        assertEquals("UTF-16LE", detect(bytes(new byte[] { (byte) 0xFF, (byte) 0xFE }, DOC, "UTF-16LE"), DOC));
        assertEquals("UTF-16BE", detect(bytes(none, DOC, "UTF-16BE"), DOC));
        assertEquals("UTF-16LE", detect(bytes(none, DOC, "UTF-16LE"), DOC));
        // EBCDIC text with no mark is reported under the name IBM037.
        assertEquals("IBM037", detect(bytes(none, DOC, "Cp037"), DOC));
        assertEquals("UTF-8", detect(bytes(none, DOC, "UTF-8"), DOC));
        assertEquals("UTF-8", detect(bytes(none, "<a>caf\u00e9</a>", "UTF-8"), "<a>caf\u00e9</a>"));
        // Empty input gives empty text and is reported as UTF-8.
        assertEquals("UTF-8", detect(none, ""));
        String ascii = "<?xml version='1.0' encoding='US-ASCII'?><a/>";
        assertEquals("US-ASCII", detect(bytes(none, ascii, "US-ASCII"), ascii));
        // The encoding value here has no quotes, and the reader is expected to report UTF-8 for
        // it.
        String bad = "<?xml version='1.0' encoding=ISO-8859-1?><a>caf\u00e9</a>";
        assertEquals("UTF-8", detect(bytes(none, bad, "UTF-8"), bad));

        byte[] bom = bytes(new byte[] { (byte) 0xFE, (byte) 0xFF }, DOC, "UTF-16BE");
        // The caller's UTF-16LE overrides the UTF-16BE mark, and getOutsideEncoding reports it.
        XMLStreamReader user = new XMLStreamReader(new ByteArrayInputStream(bom), "UTF-16LE");
        assertEquals("UTF-16LE", user.getEncoding());
        assertEquals("UTF-16LE", user.getOutsideEncoding());
        String declared = "<?xml version='1.0' encoding='UTF-8'?><a>caf\u00e9</a>";
        // The declaration says UTF-8 but the caller gives ISO-8859-1; the text is read as Latin-1,
        // while getAssignedEncoding still reports the declared UTF-8.
        user = new XMLStreamReader(new ByteArrayInputStream(declared.getBytes("ISO-8859-1")), "ISO-8859-1");
        assertEquals(declared, readAll(user));
        assertEquals("UTF-8", user.getAssignedEncoding());
    }

    @Test
    public void testJ20EncodingNames() {
        // The Java names come out as UTF8 and SJIS; names with no mapping come back unchanged, and
        // null gives null.
        assertEquals("UTF8", XMLStreamReader.getJavaEncodingName("utf-8"));
        assertEquals("SJIS", XMLStreamReader.getJavaEncodingName("Shift_JIS"));
        assertEquals("Cp1252", XMLStreamReader.getJavaEncodingName("Cp1252"));
        assertEquals("Unicode", XMLStreamReader.getJavaEncodingName("Unicode"));
        assertEquals("windows-1252", XMLStreamReader.getXMLEncodingName("CP1252"));
        assertEquals("x-unknown", XMLStreamReader.getXMLEncodingName("x-unknown"));
        assertNull(XMLStreamReader.getJavaEncodingName(null));
        assertTrue(XMLStreamReader.supportsEncoding("ISO-8859-1"));
        assertFalse(XMLStreamReader.supportsEncoding("x-unknown"));
        assertTrue(Arrays.asList(XMLStreamReader.getSupportedEncodings()).containsAll(
            Arrays.asList("UTF-8", "UTF-16", "US-ASCII", "ISO-8859-1", "IBM037")));
    }

    @Test
    public void testJ21WriteXmlInAnEncoding() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Writer writer = new XMLStreamWriter(out);
        writer.write("caf\u00e9");
        writer.close();
        assertArrayEquals("caf\u00e9".getBytes("UTF-8"), out.toByteArray());

        out = new ByteArrayOutputStream();
        writer = new XMLWriter(out, "UTF-8");
        writer.write("caf\u00e9");
        writer.close();
        assertArrayEquals("caf\u00e9".getBytes("UTF-8"), out.toByteArray());

        // The same checks run on XMLStreamWriter when i is 0 and on XMLWriter when i is 1.
        for (int i = 0; i < 2; i++) {
            out = new ByteArrayOutputStream();
            writer = i == 0 ? new XMLStreamWriter(out, "ISO-8859-1") : new XMLWriter(out, "ISO-8859-1");
            writer.write("caf\u00e9");
            writer.flush();
            assertArrayEquals("caf\u00e9".getBytes("ISO-8859-1"), out.toByteArray());
            // flush after close must throw IOException, but a second close must not.
            writer.close();
            try {
                writer.flush();
                fail();
            } catch (IOException expected) {
            }
            writer.close();

            out = new ByteArrayOutputStream();
            writer = i == 0 ? new XMLStreamWriter(out, "Unicode") : new XMLWriter(out, "Unicode");
            writer.write("a");
            writer.close();
            // Unicode writes the little-endian mark FF FE, then 'a' as the bytes 61 00.
            assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0 }, out.toByteArray());
        }
    }
}
