/*
 * Forwards writes and flush to an HTTP connection's request stream, and on close finishes the
 * exchange: it closes the request stream, reads and discards the response body, then disconnects.
 * A null stream makes writes and flush do nothing, and a null connection skips the response step.
 */
package com.tibco.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Wraps the OutputStream of an HttpURLConnection. Closing this stream closes the wrapped
 * output stream, reads the connection's response and then disconnects the connection.
 * 
 */
public class URLOutputStream extends OutputStream {
    private OutputStream outputStream;
    private HttpURLConnection connection;

    public URLOutputStream (OutputStream outputStream, HttpURLConnection connection) {
	    this.outputStream = outputStream;
	    this.connection = connection;
    }

    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush ();
        }
    }

    /**
     * The request stream must be closed before getInputStream, which obtains the response. If that
     * close fails, the connection is still disconnected and cleared so it is not touched again,
     * and the original exception is rethrown.
     */
    public void close() throws IOException {
        if (outputStream != null) {
            try {
                outputStream.close ();
            } catch (IOException ex) {
                if (connection != null) connection.disconnect ();
                connection = null;
                throw ex;
            }
        }
        // The connection is set to null on every path, so a second close skips the response and
        // disconnect steps.
        if (connection != null) {
            try {
                // consume the response before disconnecting
                InputStream inputStream = connection.getInputStream ();
                // A length of 0 means there is no body, so nothing is read. A positive length is
                // read into a buffer of that size. A negative length means it is unknown, so bytes
                // are read one at a time until EOF.
                int contentLength = connection.getContentLength ();
                if (contentLength != 0) {
	                if (contentLength > 0) {
	                    inputStream.read(new byte[contentLength]);
	                } 
	                else {
	                    // read all
	                    while (inputStream.read () != -1) {
	                    }
	                }
                }
            } 
            finally {
                // Runs in finally, so the disconnect happens even when reading the response
                // throws, and that exception still propagates.
                connection.disconnect ();
                connection = null;
                System.gc();
            }
        }
    }

    public void write(byte[] b) throws IOException {
        if (outputStream != null) {
            outputStream.write (b);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        if (outputStream != null) {
            outputStream.write (b, off, len);
        }
    }

    public void write(int b) throws IOException {
        if (outputStream != null) {
            outputStream.write (b);
        }
    }

}
