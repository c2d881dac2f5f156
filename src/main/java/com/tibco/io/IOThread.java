package com.tibco.io;

import java.io.IOException;

/**
 * Like Thread, except that target must implement IORunnable and therefore be allowed
 * to throw an IOException.
 * The IOException is available from the getIOException () method.
 */
public class IOThread extends Thread {
    protected IORunnable m_target;
    /**
     * Set only if the target threw IOException; stays null on normal completion and on unchecked
     * exceptions.
     */
    protected IOException m_ioException;
    
    public IOThread (IORunnable target, String name) {
        super (name);
        
        m_target = target;
    }
    
    public IOThread (IORunnable target) {
        this (target, "io thread");
    }
    
    /**
     * Meaningful only after the thread has ended, e.g. after join; before that it may still be
     * null.
     */
    public IOException getIOException () {
        return m_ioException;
    }
    
    public void run () {
        try {
            m_target.run ();
        } 
        catch (IOException ex) {
            m_ioException = ex;
        }
    }

}
