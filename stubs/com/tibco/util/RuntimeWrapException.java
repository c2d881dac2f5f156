/*
 * Stub: a small working replacement for the class of the same name in a library outside this
 * project, written from what this library calls (see README, "Stubs").
 */
package com.tibco.util;

/**
 * An unchecked exception that carries a checked exception as its cause.
 */
public class RuntimeWrapException extends RuntimeException {
    public RuntimeWrapException (Throwable wrapped) {
        super (wrapped);
    }
}
