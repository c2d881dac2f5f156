/*
 * Reads and writes files under a root directory that is created during construction. When enabled,
 * both directions are wrapped in GZIP, so files read back in the same format they were written. A
 * missing file is reported as a plain IOException with a prefixed message.
 */
package com.tibco.io.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class is used when data is
 * to be read from and written to
 * files within a given directory.
 */

public class FileIOProvider implements IOProvider {
	File root = null;
	String subDirectory = null;
	boolean gzipped = false;

	public FileIOProvider (File rootDir, String subdir, boolean gzipped) 
	throws IOException 
	{
		this.subDirectory = subdir;
		this.gzipped = gzipped;
		// With a null subdir the root is rootDir itself; otherwise a rootDir of /data and a subdir
		// of "cache" give /data/cache.
		if(subDirectory==null) {
			root = rootDir;
		} else {
		    root = new File (rootDir, subDirectory);
		}
		// exists is checked first because mkdirs returns false for a directory that already
		// exists; mkdirs also creates any missing parents.
		if(!root.exists() && !root.mkdirs()) {
			throw new IOException ("FileIOProvider:" + rootDir.getName() + " couldn't create root directory.");
		}
	}

    public InputStream getStreamAtPath (String filepath) throws IOException {
    	File file = new File (root, filepath);
    	try {
    		InputStream result = null;
    		// GZIPInputStream reads the header in its constructor, so a non-gzip file fails here;
    		// the file stream is closed before rethrowing so its handle is released.
    		if(gzipped) {
	    		FileInputStream in = new FileInputStream (file);
	    		try {
	    			result = new GZIPInputStream (in);
	    		} catch (IOException ex) {
	    			in.close ();
	    			throw ex;
	    		}
    		} else {
    			result = new FileInputStream (file);
    		}
    		return result;
    	}
    	catch (FileNotFoundException ex) {
    		// The type changes to plain IOException, so callers cannot catch a missing file by
    		// type; other IOExceptions, such as a bad GZIP header, pass through unchanged.
    		throw new IOException ("FileIOProvider:" + ex.getMessage());
    	}
    }

    public OutputStream getOutputStream (String filepath) throws IOException {
    	File file = new File (root, filepath);
    	try {
    		OutputStream result;
    		if(gzipped) {
	    		// Compressed output is only complete once the caller closes the returned stream,
	    		// which writes the GZIP trailer.
	    		result = new GZIPOutputStream (new FileOutputStream (file));
    		} else {
    			result = new FileOutputStream (file);
    		}
    		return result;
    	}
    	catch (FileNotFoundException ex) {
    		throw new IOException ("FileIOProvider:" + ex.getMessage());
    	}
    }
}
