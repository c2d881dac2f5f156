package com.tibco.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * a ReusableInputStreamSource is used when resource input streams might have to be reopened
 * during a process. XSLT, for example, will cause input stream resources to be re-opened
 * (for example, when re-interpreting the stylesheet.)
 */
public interface ReusableInputStreamSource {
    /**
     * @return the current stream for this source
     */
	public InputStream getStream ();
	
    /**
     * Close the current stream (if any) and create a new stream.
     * If successful, the new stream is accessible via getStream()
     * @return the new stream
     * @throws IOException if an IO error occurs
     */
	public InputStream restartStream () throws IOException;
	
    /**
     * The name of this input stream, for debugging purposes.
     * @return the input stream name
     */
    public String getName ();
}
