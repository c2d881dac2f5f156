package com.tibco.io;

import java.io.IOException;

/**
 * A class that implements IORunnable, but which limits incoming calls to run (int milliSecondTimeout)
 */
public abstract class TimeoutIORunner implements IORunnable {
	private String threadName;

	public TimeoutIORunner (String threadName) {
		this.threadName = threadName;
	}

	/**
	 * When a non-zero timeout is passed in, run () will run in a new thread.
	 * This is, for example, a way to limit on InputStream.read (byte[] bytes).
	 * 
	 * @param millisecondTimeout the period allowed for run() to execute
	 * @throws IOException if an IO error occurs
	 * @throws TimeoutException if the run() method has not completed after the timeout period
	 */
	public void run (int millisecondTimeout) throws IOException, TimeoutException {
        // Zero means no limit: the work runs in the caller's thread and IOException propagates
        // directly. A negative timeout makes join throw IllegalArgumentException after the thread
        // has started.
        if (millisecondTimeout == 0) {
        	// run in the current thread right now
        	run ();
        } else {
        	// execute in a possibly abandonable thread
        	IOThread thread = new IOThread (this, this.threadName);
        	thread.start ();
        	try {
        		// Waits at most the timeout; an interrupt ends the wait early and the isAlive
        		// check decides.
        		thread.join (millisecondTimeout);
        	} 
        	catch (InterruptedException ex) {
        		// fine, if we are interrupted, see if thread is not alive; the caller keeps the interrupt
        		Thread.currentThread ().interrupt ();
        	}
        	if (thread.isAlive ()) {
        		// interrupt only asks the worker to stop; it may go on running after
        		// TimeoutException is thrown.
        		thread.interrupt ();
        		throw new TimeoutException ();
        	}
    		// Reached only once the worker has ended, so its stored IOException can no longer
    		// change.
    		if (thread.getIOException () != null) {
    			throw thread.getIOException ();
    		}
        }
    }

}
