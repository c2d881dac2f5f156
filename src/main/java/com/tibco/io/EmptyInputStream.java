package com.tibco.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream which always returns EOF immediately. 
 *
 */
public class EmptyInputStream extends InputStream {
	
	/**
	 * Every read reports end of stream, so copy loops stop at once with nothing read.
	 */
	public int read () throws IOException {
		return -1;
	}

}
