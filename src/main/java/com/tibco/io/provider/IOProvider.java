package com.tibco.io.provider;

import java.io.IOException;
import java.io.OutputStream;

/**
 * IOProvider provides both input and output streams.
 */

public interface IOProvider extends StreamProvider {
    /**
     *
     * @param filepath the path to write to
     * @return an output stream for the path
     */
    public OutputStream getOutputStream (String filepath) throws IOException;
}
