/*
 * Wraps another scheme and forwards streams, size, existence, persistence, read-only state,
 * naming, equality and ordering to it. Every forwarding method needs delegateScheme set, which
 * only the two-argument constructor does. toParent is the one place that re-wraps a result, going
 * through construct(Object), which returns null here unless a subclass overrides it.
 */
package com.tibco.io.uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * URIDelegateScheme provides an adapter in which to create a scheme that uses
 * an other existing scheme. */
public abstract class URIDelegateScheme extends URISchemeAdapter {
    protected URIScheme delegateScheme;
    protected URIScheme.Manager manager;
    
    // --- Construction ---
    public URIDelegateScheme() {
        delegateScheme=null;
        manager=null;
    }
    public URIDelegateScheme(URIScheme wrappedScheme, URIScheme.Manager schemeManager) {
        manager=schemeManager;
        delegateScheme=wrappedScheme;
    } 
    
    /** Construction implementation. */
    public URIScheme construct(Object src) {
        return null;
    }
    public URIScheme toParent() {
        URIScheme parentScheme=delegateScheme.toParent();
        // The delegate's parent scheme is passed as the source object to construct; with this
        // class's construct the result is null, so URI.getParent returns null.
        return parentScheme!=null ? construct(parentScheme) : null;
    }
    
    // --- Query methods ---
    public String getScheme() { return delegateScheme.getScheme(); }
    /**
     * The renamed scheme comes back from the delegate unwrapped, so it no longer goes through this
     * delegate.
     */
    public URIScheme renameTo(String namepath) { return delegateScheme.renameTo(namepath); }
    /** @see URIScheme#getUIName() */
    public String getUIName() { return delegateScheme.getUIName(); }    
    public long getLength() { return delegateScheme.getLength(); }
    public InputStream createInputStream() throws IOException { return delegateScheme.createInputStream(); }
    public OutputStream createOutputStream() throws IOException { return delegateScheme.createOutputStream(); }
    public boolean exists() { return delegateScheme.exists(); }
    public boolean hasPersistence() { return delegateScheme.hasPersistence(); }
    public boolean isEmpty() { return delegateScheme.isEmpty(); }
    public boolean isReadOnly() { return delegateScheme.isReadOnly(); }
    public boolean equals(URIScheme scheme) { 
        // The argument is compared as given by the wrapped scheme's own rules, e.g. reference
        // identity for a URIBytesScheme.
        return delegateScheme.equals(scheme);
    }
    public int compareTo(URIScheme scheme) { 
        return delegateScheme.compareTo(scheme);
    }
    public String getShortName() { return delegateScheme.getShortName(); }  
}
