/*
 * Handles the "urn" scheme by storing the URN text and an optional physical URI that stands behind
 * it. Until setPhysicalURI is called, reads and writes return null, exists is false, getInterface
 * is null and the URI counts as read-only. Once it is set, these calls go to that physical URI.
 * Equality and ordering compare only the URN text.
 */
package com.tibco.io.uri;

import com.tibco.ui.plugin.PluginRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class URIUrnScheme extends URISchemeAdapter
{
    private String urnPath;
    /**
     * Stays null until setPhysicalURI, and all delegation depends on it.
     */
    private URI physicalURI = null;
    
    public URIUrnScheme()
    {
        this.urnPath = null;
    }

    public URIUrnScheme(String urnPath)
    {
        this.urnPath = urnPath;
    }

    public static void registerPlugin(PluginRegistry registry)
    {
        registry.registerPlugin(URIScheme.PLUGIN_NAME, URIUrnScheme.class, "URIUrnScheme", 65537);
    }

    public void registerSchemes(Manager manager)
    {
        manager.registerScheme("urn", null, this);
    }

    /**
     * The scheme name is ignored and the text is stored as given.
     */
    public URIScheme construct(String schemeName, String urnPath)
    {
    	return new URIUrnScheme(urnPath);
    }

    /**
     * Building from an object is not supported and always gives null.
     */
    public URIScheme construct(Object object)
    {
    	return null;
    }

    public URIScheme construct(String urnPath)
    {
        return new URIUrnScheme(urnPath);
    }

    public String getScheme()
    {
        return "urn";
    }

    public String getUIName()
    {
    	return urnPath;
    }

    public InputStream createInputStream() throws IOException
    {
    	// Without a physical URI this returns null rather than throwing, so callers must check the
    	// result.
    	if (physicalURI != null)
    		return physicalURI.getSchemeObject().createInputStream();
    	else
    		return null;
    }

    public OutputStream createOutputStream() throws IOException
    {
    	if (physicalURI != null)
    		return physicalURI.getSchemeObject().createOutputStream();
    	else
    		return null;
    }

    public boolean exists()
    {
    	if (physicalURI != null)
    		return physicalURI.exists();
    	else
    		return false;
    }

    public boolean equals(URIScheme o)
    {
    	// The argument must be a URIUrnScheme or the cast throws, and urnPath must be non-null,
    	// which the no-argument instance does not satisfy.
    	URIUrnScheme o2 = (URIUrnScheme)o;
        return urnPath.equals(o2.urnPath);
    }

    public int compareTo(URIScheme o)
    {
    	URIUrnScheme o2 = (URIUrnScheme)o;
        return urnPath.compareTo(o2.urnPath);
    }

    public String getShortName()
    {
        int idx;
        // Keeps the text after the last colon, so "urn:lib:report" gives "report", while
        // "urn:lib:" (colon last) or text with no colon comes back whole.
        String retVal = urnPath;
        idx = retVal.lastIndexOf(":");
        if (idx >= 0 && idx + 1 < retVal.length())
            retVal = retVal.substring(idx + 1);

        return retVal;
    }

    public String getFullPath()
    {
        return urnPath;
    }

    public void setPhysicalURI(URI physicalURI)
    {
        this.physicalURI = physicalURI;
    }

    public URI getPhysicalURI()
    {
        return physicalURI;
    }

    public Object getInterface(Class interfaceClass)
    {
        if (physicalURI != null)
        {
            return physicalURI.getInterface(interfaceClass);
        }
        else
        {
            return null;
        }
    }

    public boolean isReadOnly()
    {
        // With no physical target the URN reports read-only.
        if (physicalURI != null)
        {
            return physicalURI.isReadOnly(true);
        }
        else
        {
            return true;
        }
    }
}
