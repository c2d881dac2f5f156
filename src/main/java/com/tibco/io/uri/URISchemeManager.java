/*
 * Registers scheme instances by name and class, and builds new instances through them.
 */
package com.tibco.io.uri;

public interface URISchemeManager
{
    void registerScheme(String name, Class cls, URIScheme scheme);
    URIScheme makeURIScheme(String name, String uriText);
    URIScheme makeURIScheme(Class cls, Object object);
}
