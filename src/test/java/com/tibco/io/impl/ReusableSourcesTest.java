/*
 * Checks that the file-backed and the URI-backed ReusableInputStreamSource hand out the same
 * stream on repeated calls and reopen it from the first byte. Both read a three-byte file written
 * to a temporary folder, and one shared helper runs the same checks on each.
 */
package com.tibco.io.impl;

import static org.junit.Assert.*;

import com.tibco.io.ReusableInputStreamSource;
import com.tibco.io.uri.URI;
import com.tibco.io.uri.UriStreamSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReusableSourcesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * getStream must return the current stream without rewinding it, while restartStream must
     * close the old stream and open a fresh one at the start.
     */
    private static void assertRestartsFromTheStart(ReusableInputStreamSource source) throws IOException {
        assertEquals('x', source.getStream().read());
        assertEquals('y', source.getStream().read());
        assertEquals('x', source.restartStream().read());
        assertEquals('y', source.getStream().read());
        InputStream before = source.getStream();
        source.restartStream();
        try {
            before.read();
            fail("the discarded stream is still open");
        } catch (IOException expected) {
        }
    }

    @Test
    public void testJ5ReopenableSources() throws IOException {
        File file = folder.newFile("data.txt");
        OutputStream out = new FileOutputStream(file);
        out.write("xyz".getBytes("US-ASCII"));
        out.close();

        FileInputStreamSource fileSource = new FileInputStreamSource(file);
        assertRestartsFromTheStart(fileSource);
        assertEquals(file.getAbsolutePath(), fileSource.getName());

        // The URI-backed source wraps a file URI of the same file and must pass the same checks.
        assertRestartsFromTheStart(new UriStreamSource(new URI(file)));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileFailsAtOnce() throws IOException {
        // The constructor is expected to open the file at once, so a missing file fails here and
        // not at the first read.
        new FileInputStreamSource(new File(folder.getRoot(), "missing.txt"));
    }
}
