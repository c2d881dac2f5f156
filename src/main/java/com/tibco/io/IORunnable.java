package com.tibco.io;

import java.io.IOException;

/**
 * Like Runnable, except the run () method throws IOException
 */
public interface IORunnable {
    /**
     * Lets IOThread keep the IOException instead of losing it at the Thread.run boundary.
     */
    public void run () throws IOException;
}
