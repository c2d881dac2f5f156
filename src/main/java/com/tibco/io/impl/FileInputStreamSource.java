package com.tibco.io.impl;

import com.tibco.io.ReusableInputStreamSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An implementation of ReusableInputStreamSource that reads from a file
 * 
 */
public class FileInputStreamSource implements ReusableInputStreamSource {
    private File file;
    private InputStream stream;


    /**
     * @param file the File to be read
     * @throws IOException if an IO error occurs upon opening the input stream
     */
	public FileInputStreamSource(File file) throws IOException {
		this.file = file;
        // Opens the file at once, so a missing file fails in the constructor with
        // FileNotFoundException.
        restartStream ();
	}

    /**
     * @return the current stream for this source
     */
    public InputStream getStream () {
		return stream;
	}

    /**
     * Discard the current stream (if any) and create a new stream from the file 
     * @return the new stream
     * @throws IOException if an IO error occurs
     */
    public InputStream restartStream () throws IOException {
		if (stream != null) stream.close();
		stream = null;
		// Each call opens a fresh stream from the start of the file; if opening fails, stream
		// stays null.
		stream = new FileInputStream (file);
		return stream;
	}

    /**
     * The name of this input stream, for debugging purposes.
     * @return the path of the file 
     */
    public String getName () {
        return file.getAbsolutePath ();
    }
}
