package com.tibco.io.uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

/**
 *	Represents a URI that could not be constructed properly from other available
 *	schemes.
 */
class MalformedScheme extends URISchemeAdapter {

	/** Preserves the original URL supplied to URI creation */
	private String path;

	public static final String SCHEME_NAME = ":malformed";

	public MalformedScheme(String path) {
		this.path = path;
	}

    public void registerSchemes(Manager manager)
    {
        manager.registerScheme(SCHEME_NAME, null, this);
    }

	public URIScheme construct(String schemeName, String uriText)
	{ 
		return null; 
	}
	public URIScheme construct(Object xrepInfo) { return null; }
	
	/**
	 * With a scheme present, the registered handler builds it. If none exists, the text is kept as
	 * a MalformedScheme. Without a scheme, the name is resolved against this path.
	 */
	public URIScheme construct(String name) {
		// Must ask the URI Registry for the correct scheme handler first.
		String scheme = URI.extractScheme(name, false);
		if (scheme != null) {
			// Use the registered handler for this scheme, if any
			URIScheme ret = URI.getRegistry().makeURIScheme(scheme, name);
			if (ret == null) { 
				ret = new MalformedScheme(name);
			}
			return ret; 
		}
		
		// Doesn't seem to be full path, so relativize it vs myself
		String absoluteName = URISchemeAdapter.computeAbsolute(path, name);
		return new MalformedScheme(absoluteName);
	}
	public String computeRelative(URIScheme file) { return ""; }

	public int compareTo(URIScheme o)
	{
		// The argument must be a MalformedScheme, otherwise this throws ClassCastException.
		MalformedScheme vs = (MalformedScheme)o;
		return path.compareTo(vs.path);
	}
	
	/**
	 * Last path segment, without fragment or query.
	 */
	public String getShortName() {
		int colon = path.indexOf(':');
		String afterColon = path.substring(colon + 1);
		int pound = afterColon.indexOf('#');
		// '#' is only searched after the first colon. Example: "x:a/b.txt?q#f" becomes
		// "x:a/b.txt?q", then "x:a/b.txt", and gives "b.txt".
		String withoutFragment = pound == -1 ? path : path.substring(0, colon + 1 + pound);
		int question = withoutFragment.lastIndexOf('?');
		String withoutQuery = question == -1 ? withoutFragment : withoutFragment.substring(0, question);
		int slash = withoutQuery.lastIndexOf('/');
		return withoutQuery.substring(slash + 1);
	}
	
	public String getFullPath() { return path; }
	
	public InputStream createInputStream() throws IOException {
		// Reads and writes always fail, with the stored path as the message.
		throw new MalformedURLException( path );
	}
	
	public OutputStream createOutputStream() throws IOException {
		throw new MalformedURLException( path );
	}
	
	public boolean exists() { return false; }
	
	public String getScheme() { return SCHEME_NAME; }	
}
