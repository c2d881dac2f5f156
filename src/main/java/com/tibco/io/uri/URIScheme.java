/*
 * Contract for one URI scheme: a registration instance announces itself to a Manager, and its
 * construct methods build new instances each bound to one resource, which then answer path,
 * relativization, stream, listing and file-management calls.
 */
package com.tibco.io.uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

public interface URIScheme
{
    /**
     * Category name passed to the plugin registry by the scheme classes' registerPlugin methods.
     */
    public static final String PLUGIN_NAME = "URIScheme10";
    
    void registerSchemes(Manager registry);
    
    URIScheme construct(String schemeName, String uriText);
    URIScheme construct(Object object);
    /**
     * Resolves a name relative to this instance's location, unlike the two-argument form that
     * parses a whole URI text.
     */
    URIScheme construct(String other);
    String computeRelative(URIScheme other);

    URIScheme toParent();
    
    String getScheme();
    URIScheme renameTo(String name);
    String getUIName();
    
    long getLength();
    InputStream createInputStream() throws IOException;
    OutputStream createOutputStream() throws IOException;

    boolean exists();
    boolean hasPersistence(); // indicates if createInputStream and createOutputStream actually used persistent storage
    boolean isEmpty();
    boolean isReadOnly();
    boolean equals(URIScheme other);
    int compareTo(URIScheme other);

    String getShortName();
    String getFullPath();

    Object getInterface(Class requestedInterface);

    boolean isFolder();
    Enumeration listContents(Object[] descriptions);
    boolean delete();
    boolean mkdir();
    boolean mkdirs();
    
    Date lastModified();
    
    public interface Manager extends URISchemeManager { };
}
