package com.tibco.io.provider;

import java.io.IOException;
import java.io.InputStream;

/**
 * StreamProvider provides an input stream for a path.
 */

public interface StreamProvider {
    /**
     *
     * @param filepath the path to read from
     * @return a stream at the path
     */
    public InputStream getStreamAtPath (String filepath) throws IOException;
}
