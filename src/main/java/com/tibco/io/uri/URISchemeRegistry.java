/*
 * Holds scheme instances in two hashtables, one keyed by lowercased name and one by class, and
 * delegates URI creation to the matching instance's construct method; a lookup with no match
 * returns null.
 */
package com.tibco.io.uri;

import java.util.Hashtable;

public class URISchemeRegistry implements URIScheme.Manager 
{
    private Hashtable schemesByClass = new Hashtable();
    private Hashtable schemesByName = new Hashtable();

    public URISchemeRegistry()
    {
    }

    public void registerScheme(String name, Class cls, URIScheme scheme)
    {
        // A later registration under the same name or class replaces the earlier one; a null name
        // or class just skips that table.
        if (name != null)
            schemesByName.put(name.toLowerCase(), scheme);
        if (cls != null)
            schemesByClass.put(cls, scheme);
    }

    public URIScheme makeURIScheme(String name, String uriText)
    {
        URIScheme scheme = (URIScheme)schemesByName.get(name.toLowerCase());
        return scheme != null ? scheme.construct(name, uriText) : null;
    }

    public boolean isValidSchemeName(String name)
    {
        return schemesByName.get(name.toLowerCase()) != null;    
    }
    
    public URIScheme makeURIScheme(Class cls, Object object)
    {
        URIScheme scheme = (URIScheme)schemesByClass.get(cls);
        return scheme != null ? scheme.construct(object) : null;
    }
}
