package com.tibco.io.uri;

import com.tibco.io.ReusableInputStreamSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream from a URI that can be reopened later.  (Re)gets the open 
 * stream from the uri.
 */
public class UriStreamSource implements ReusableInputStreamSource
{
	private URI uri;
	private InputStream stream;
	
	/**
	 * The stream is opened at construction, so an IOException from the URI surfaces here.
	 */
	public UriStreamSource(URI uri) throws IOException {
		this.uri = uri;
		restartStream();
	}

	public InputStream getStream() {
		return stream;
	}

	/**
	 * Reopens the stream from the URI, starting again at the beginning.
	 */
	public InputStream restartStream() throws IOException {
		// Cleared first so that if opening fails, getStream gives null rather than the earlier
		// stream.
		if (stream != null) stream.close();
		stream = null;
		stream = uri.createInputStream();
		return stream;
	}

	public String getName() {
		return uri.getFullName();
	}

}
