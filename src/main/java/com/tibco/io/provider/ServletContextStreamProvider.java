/*
 * Reads resources from one folder of a web application through the servlet context, building each
 * lookup as slash, folder, slash, relative path, and reports an absent resource as
 * FileNotFoundException.
 */
package com.tibco.io.provider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * This class is used when data is to be read from files within a directory 
 * of a given servlet context.
 */
public class ServletContextStreamProvider implements StreamProvider {
    private ServletContext servletContext;
    private String rootPath;
    
    public ServletContextStreamProvider (ServletContext servletContext, String path) {
        this.servletContext = servletContext;
        // A slash at either end is rejected so that joining gives exactly one separator: the path
        // "WEB-INF/data" becomes the rootPath "/WEB-INF/data".
        if (path.startsWith ("/") || path.endsWith ("/")) {
            throw new IllegalArgumentException ("subPath must not start or end with a slash");
        }
        rootPath = "/" + path;
    }

    /**
     * @see com.tibco.io.provider.StreamProvider#getStreamAtPath(String)
     */
    public InputStream getStreamAtPath (String filepath) throws IOException {
        InputStream result = null;
        if (filepath.startsWith ("/")) {
            throw new IllegalArgumentException ("Relative path must not start with a slash");
        }
        // For example, "a/b.xml" gives "/WEB-INF/data/a/b.xml"; the leading slash comes from
        // rootPath.
        String fullPath = rootPath + "/" + filepath;
        result = servletContext.getResourceAsStream (fullPath);
        // A null result means the context has no such resource; it is converted so callers only
        // handle IOException.
        if (result == null) {
            throw new FileNotFoundException (fullPath + " not found within the servlet context");
        }
        
        return result;
    }
}
