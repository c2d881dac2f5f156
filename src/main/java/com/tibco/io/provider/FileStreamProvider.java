package com.tibco.io.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is used when data is to be read from
 * files within a given directory.
 */

public class FileStreamProvider implements StreamProvider {
	private File root;

	public FileStreamProvider(String rootPath) {
		root = new File(rootPath);
	}

	public FileStreamProvider(File rootPath) {
		this.root = rootPath;
	}

	/**
	 * @see com.tibco.io.provider.StreamProvider#getStreamAtPath(String)
	 */
	public InputStream getStreamAtPath (String filepath) throws IOException {
    	// Resolved under root; unlike FileIOProvider, no gzip handling, and a missing file
    	// surfaces as FileNotFoundException.
    	File file = new File(root, filepath);
   		return new FileInputStream(file);
    }
}
