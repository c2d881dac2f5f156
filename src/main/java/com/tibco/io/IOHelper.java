package com.tibco.io;

import com.tibco.util.RuntimeWrapException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

/**
 * A helper class for input/output streams
 */
public class IOHelper {
	
    /**
     * Input from reader to writer until there is no more data to be read
     * 
     * @throws IOException if IO goes wrong
     */
    public static void copy (Reader in, Writer out) throws IOException {
    	// Copies until read returns -1; neither stream is closed here, that stays with the caller.
    	char buffer[] = new char[8192];
    	int c = 0;

    	while(true) {
    		c = in.read(buffer);
    		if(c==-1) {
    		    break;
    		} else {
    		    out.write(buffer, 0, c);
    		}
    	}

    	// Flush so a buffered writer hands on the last chunk before returning.
    	out.flush();
    }
	
    /**
     * Copies from input stream to output stream until there is no more data to be read
     * 
     * @throws IOException if IO goes wrong
     */
    public static void copy (InputStream in, OutputStream out) throws IOException {
        // Same loop as the Reader copy, in 16 KB chunks; only -1 ends it.
        byte[] buffer = new byte[16 * 1024];
        
        while (true) {
            int bytesRead = in.read (buffer);
            if (bytesRead == -1) {
                // all done
                break;
            } else {
                // write the chunk just read
                out.write (buffer, 0, bytesRead);
            }
        }
        
        out.flush ();
    }

    /**
     * Copies from input stream to output stream until there is no more data to be read.
     * Wraps any IOException in a RuntimeWrapException.
     */
    public static void copySilent (InputStream in, OutputStream out) {
        try {
            copy (in, out);
        } 
        catch (IOException ex) {
            // Lets callers without a throws clause use copy; the IOException is passed into the
            // wrapper.
            throw new RuntimeWrapException (ex);
        }
    }

   /**
     * Copies from input reader to output writer until there is no more data to be read.
     * Wraps any IOException in a RuntimeWrapException.
     */
    public static void copySilent (Reader in, Writer out) {
        try {
            copy (in, out);
        } 
        catch (IOException ex) {
            // Same wrapping as the stream version, for character copies.
            throw new RuntimeWrapException (ex);
        }
    }

    /** 
     * Determines a URL's port. 
     * If the URL's port number is -1 then the default port number for the URL scheme is used.
     *
     * @param url a URL
     * @return the port number in use for this URL
     * @throws RuntimeException if the scheme is not in the list recognized by {@link #getDefaultUrlPort(String)}
     */
    public static int getUrlPort (URL url) {
    	int port = url.getPort();
    	if (port < 0) {
    		// default port number
    		port = getDefaultUrlPort (url.getProtocol());
    	}
    	
    	return port;
    }

    /**
     * Gets the default port number for a scheme
     * @param scheme the URL scheme
     * @return the default port number for this scheme
     * @throws RuntimeException if the scheme is not in the list recognized
     */
    public static int getDefaultUrlPort (String scheme) {
    	// Lowercased so "HTTP" matches "http"; a null scheme throws NullPointerException here.
    	scheme = scheme.toLowerCase();
    	if (scheme.equals ("http")) {
    		return 80;
    	} else if (scheme.equals ("https")) {
    		return 443;
    	} else if (scheme.equals ("ftp")) {
    		return 21;
    	} else if (scheme.equals ("smtp")) {
    		return 25;
    	} else if (scheme.equals ("pop")) {
    		// "pop" and "pop3" share port 110.
    		return 110;
    	} else if (scheme.equals ("pop3")) {
    		return 110;
    	}

    	// Any other scheme, "file" included, is an error rather than a guessed port.
    	throw new RuntimeException ("no known default port for \"" + scheme + "\" protocol");
    }

}
