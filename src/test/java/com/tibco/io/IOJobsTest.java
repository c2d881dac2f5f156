/*
 * Tests the stream utilities of the package. IOHelper copies bytes and characters and wraps copy
 * failures in RuntimeWrapException, and it looks up default ports by scheme name. TimeoutIORunner
 * runs an IO job under a time limit, and the tests also cover the empty and the retargetable input
 * streams. Every input is built in memory, so no test touches the disk or the network. The nested
 * Task class is the only shared fixture; it records which thread ran it.
 */
package com.tibco.io;

import static org.junit.Assert.*;

import com.tibco.util.RuntimeWrapException;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import org.junit.Test;

public class IOJobsTest {

    @Test
    public void testJ1CopyData() throws IOException {
        // 40000 bytes whose values cycle through 0 to 255, so a copy that drops, repeats or
        // reorders a block fails the comparison.
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The 100000-byte buffer is larger than the data, so the bytes only reach the
        // ByteArrayOutputStream if copy flushes or closes the output before it returns.
        IOHelper.copy(new ByteArrayInputStream(data), new BufferedOutputStream(bytes, 100000));
        assertArrayEquals(data, bytes.toByteArray());

        StringWriter chars = new StringWriter();
        // The same holds here: 1000 characters of buffer hold all of "some text", so the assertion
        // needs copy to flush or close the writer.
        IOHelper.copy(new StringReader("some text"), new BufferedWriter(chars, 1000));
        assertEquals("some text", chars.toString());

        InputStream failing = new InputStream() {
            public int read() throws IOException { throw new IOException("broken"); }
        };
        try {
            // copySilent is expected to turn the checked IOException into a RuntimeWrapException
            // whose cause is the original exception, message included.
            IOHelper.copySilent(failing, new ByteArrayOutputStream());
            fail();
        } catch (RuntimeWrapException ex) {
            assertEquals("broken", ex.getCause().getMessage());
        }
    }

    @Test
    public void testJ2DefaultPorts() throws Exception {
        // With no port in the URL the scheme default is expected, 80 for http; an explicit :8080
        // wins over it.
        assertEquals(80, IOHelper.getUrlPort(new URL("http://localhost/a")));
        assertEquals(8080, IOHelper.getUrlPort(new URL("http://localhost:8080/a")));
        // The lookup is expected to ignore case, as with HTTPS, and to map both pop and Pop3 to
        // 110.
        assertEquals(443, IOHelper.getDefaultUrlPort("HTTPS"));
        assertEquals(21, IOHelper.getDefaultUrlPort("ftp"));
        assertEquals(25, IOHelper.getDefaultUrlPort("smtp"));
        assertEquals(110, IOHelper.getDefaultUrlPort("pop"));
        assertEquals(110, IOHelper.getDefaultUrlPort("Pop3"));
    }

    /**
     * A scheme with no known default port is expected to throw instead of returning a sentinel
     * value.
     */
    @Test(expected = RuntimeException.class)
    public void unknownSchemeHasNoDefaultPort() {
        IOHelper.getDefaultUrlPort("file");
    }

    /** Records the thread it ran in, sleeps as long as asked, and may throw. */
    static class Task extends TimeoutIORunner {
        final long sleep;
        final boolean failing;
        /**
         * Set first thing in run, so a test can tell whether the body ran in the caller's thread
         * or in another one.
         */
        Thread ranIn;

        Task(long sleep, boolean failing) {
            super("task");
            this.sleep = sleep;
            this.failing = failing;
        }

        public void run() throws IOException {
            ranIn = Thread.currentThread();
            // An interrupt ends the task quietly; the timed-out task below sleeps for a minute, so
            // this lets its thread finish early if the runner interrupts it.
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException ex) {
                return;
            }
            if (failing) throw new IOException("task failed");
        }
    }

    @Test
    public void testJ3TimeLimitedIO() throws Exception {
        Task quick = new Task(0, false);
        // With a positive limit, run(long) is expected to run the body on another thread and to
        // return once the body finishes within the limit.
        quick.run(10000);
        assertNotNull(quick.ranIn);
        assertNotSame(Thread.currentThread(), quick.ranIn);

        try {
            // A 50 ms limit against a 60000 ms sleep must end in TimeoutException instead of
            // waiting for the task.
            new Task(60000, false).run(50);
            fail();
        } catch (TimeoutException expected) {
        }

        try {
            // An IOException thrown by the body is expected to reach the caller of run(limit) with
            // its message unchanged.
            new Task(0, true).run(10000);
            fail();
        } catch (IOException ex) {
            assertEquals("task failed", ex.getMessage());
        }

        Task inline = new Task(0, false);
        // A limit of 0 is expected to run the body directly in the calling thread.
        inline.run(0);
        assertSame(Thread.currentThread(), inline.ranIn);
    }

    @Test(expected = IOException.class)
    public void runWithoutLimitThrowsTheTaskException() throws Exception {
        new Task(0, true).run(0);
    }

    @Test
    public void testJ4StreamHelpers() throws IOException {
        assertEquals(-1, new EmptyInputStream().read());
        assertEquals(-1, new EmptyInputStream().read(new byte[4]));

        ByteArrayInputStream first = new ByteArrayInputStream("abcdef".getBytes("US-ASCII"));
        // The proxy forwards each call to its current target, so mark, skip, read and reset below
        // all act on first.
        ProxyInputStream proxy = new ProxyInputStream(first);
        assertEquals('a', proxy.read());
        assertEquals(5, proxy.available());
        assertTrue(proxy.markSupported());
        proxy.mark(10);
        assertEquals(2, proxy.skip(2));
        byte[] buffer = new byte[2];
        assertEquals(2, proxy.read(buffer, 0, 2));
        assertEquals("de", new String(buffer, "US-ASCII"));
        // reset returns to the mark taken after 'a', so the next two bytes are b and c again.
        proxy.reset();
        assertEquals(2, proxy.read(buffer));
        assertEquals("bc", new String(buffer, "US-ASCII"));

        // After retargeting, reads come only from the new stream, and first keeps its own
        // position; after the reset and the two-byte read, that position is at d.
        proxy.setTargetInputStream(new ByteArrayInputStream(new byte[] { 'z' }));
        assertEquals('z', proxy.read());
        assertEquals(-1, proxy.read());
        assertEquals('d', first.read());
    }
}
