/*
 * Forwards reads, skips, available, mark/reset, markSupported, close and toString to a target
 * stream that can be replaced at any time, so callers keep one stream reference while the stream
 * actually read is swapped underneath.
 */
package com.tibco.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that very simply wraps another InputStream and simply passes through most calls.
 */
public class ProxyInputStream extends InputStream {
	/**
	 * Each forwarding method reads this field at call time, so after a swap all later calls go to
	 * the new target; a null target makes any forwarded call throw NullPointerException.
	 */
	protected InputStream m_targetStream;

	public ProxyInputStream (InputStream targetStream) {
		m_targetStream = targetStream;
	}

	/**
	 * Only the reference changes: the old stream is neither closed here nor is its position or
	 * mark carried over.
	 */
	public void setTargetInputStream (InputStream stream) {
	    m_targetStream = stream;
	}
	public InputStream getTargetInputStream () {
	    return m_targetStream;
	}
	
	// Implementations -- as should always be the case with a proxy, these are simple pass-throughs

	public int read (byte b[]) throws IOException {
		return m_targetStream.read (b);
	}

	public int read (byte b[], int off, int len) throws IOException {
		return m_targetStream.read (b, off, len);
	}

    public long skip (long n) throws IOException {
        return m_targetStream.skip (n);
    }

    public int available() throws IOException {
        return m_targetStream.available ();
    }

    public void close () throws IOException {
        m_targetStream.close ();
    }

    /**
     * The synchronized modifier locks this proxy, not the target stream.
     */
    public synchronized void mark (int readlimit) {
        m_targetStream.mark (readlimit);
    }
    
    public synchronized void reset () throws IOException {
        m_targetStream.reset ();
    }
    
    public boolean markSupported() {
        return m_targetStream.markSupported ();
    }

    public String toString () {
        return m_targetStream.toString ();
    }

	/**
	 * Single-byte reads are forwarded too, so each read overload goes straight to the target.
	 */
	public int read() throws IOException {
		return m_targetStream.read ();
	}

}
