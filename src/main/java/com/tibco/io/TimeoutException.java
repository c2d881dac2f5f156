package com.tibco.io;

/**
 * A timed operation has not completed in the required amount of time
 *
 */
public class TimeoutException extends Exception {
    /**
     * Constructs a TimeoutException with a default message
     */
    public TimeoutException () {
        // Checked, so callers of TimeoutIORunner.run(int) must handle or declare it.
        this ("operation timed out");
    }

    /**
     * Constructs a TimeoutException
     * @param message the exception message
     */
    public TimeoutException (String message) {
        super (message);
    }

}
