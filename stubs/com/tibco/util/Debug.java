/*
 * Stub: a small working replacement for the class of the same name in a library outside this
 * project, written from what this library calls (see README, "Stubs").
 */
package com.tibco.util;

/**
 * Debugging checks.
 */
public class Debug {
    /**
     * Does nothing when the condition holds; otherwise throws AssertionError.
     */
    public static void assertTrue (boolean condition) {
        if (!condition) {
            throw new AssertionError ("assertion failed");
        }
    }
}
