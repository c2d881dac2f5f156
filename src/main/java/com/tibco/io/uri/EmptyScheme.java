/*
 * Stands for a resource with no content under one fixed scheme name, registering itself under that
 * name with no underlying scheme class. Every construct call returns this same instance, and every
 * query answers as if nothing is there: empty, missing, unavailable and read-only. Reads yield an
 * empty stream and writes are rejected.
 */
package com.tibco.io.uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An empty, read-only scheme with no content.
 */
class EmptyScheme extends URISchemeAdapter
{
	
	public static final String SCHEME_NAME = ":xa-virgin";
	
	public EmptyScheme() {
		super();
	}

    public void registerSchemes(Manager manager)
    {
        manager.registerScheme(SCHEME_NAME, null, this);
    }

	/**
	 * The scheme name and text are ignored, so all URIs of this scheme share one object.
	 */
	public URIScheme construct(String schemeName, String uriText) { return this; }
	public URIScheme construct(Object xrepInfo) { return this; }	
	public URIScheme construct(String name) { return this; }
	public String computeRelative(URIScheme file) { return ""; }
	
	public URIScheme toParent() { return null; }
	public String getScheme() { return SCHEME_NAME; }	
	public URIScheme renameTo(String filename) { return null; }
	
	public String getUIName() { return ""; }
	public boolean isAvailable() { return false; }
	public long getLength() { return 0; }
	/**
	 * A fresh zero-length stream is made on each call, so every read hits end of stream at once.
	 */
	public InputStream createInputStream() throws IOException { 
		return new ByteArrayInputStream(new byte[0]);
	}
	
	/**
	 * Writing is always refused, with an IllegalArgumentException rather than an IOException.
	 */
	public OutputStream createOutputStream() throws IOException { throw new IllegalArgumentException(); }
	public boolean exists() { return false; }	
	public boolean hasPersistence() { return false; }
	public boolean isEmpty() { return true; }
	public boolean isReadOnly() { return true; }        
	/**
	 * Any other scheme counts as equal and compares as zero, with no check of its type.
	 */
	public boolean equals(URIScheme o) { return true; }
	public int compareTo(URIScheme o)
	{
		return 0;
	}

	public String getShortName()
	{
		return "";
	}
	
	public String getFullPath() { return ""; }
}
