/*
 * Opens resources from the classpath relative to a given class, and reports a missing resource as
 * FileNotFoundException instead of returning null.
 */
package com.tibco.io.provider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ClassPathProvider implements StreamProvider {
	private Class resourceClass = null;
	
	public ClassPathProvider (Class resourceClass) {
		this.resourceClass = resourceClass;
	}
	
	/**
	 * @see com.tibco.io.provider.StreamProvider#getStreamAtPath(String)
	 */
	public InputStream getStreamAtPath (String filepath) throws IOException {
		// path resolution is left to Class.getResourceAsStream()
		InputStream byteStream = resourceClass.getResourceAsStream(filepath);
		// A null result means the resource was not found; it is converted so callers only have to
		// handle IOException.
		if(byteStream==null) {
			throw new FileNotFoundException(filepath);
		}
		
		return byteStream;
	}
}
