/*
 * Stores metadata in a HashMap restricted to the four ids returned by getAttributeList.
 */
package com.tibco.io.uri;

import java.util.HashMap;
import java.util.Map;

public class URISimpleMetaData implements URIMetaData
{
    /**
     * Each instance has its own attribute map.
     */
    private final Map attributes = new HashMap();

    protected URISimpleMetaData() { }
    
    public void setAttribute(String id, Object o)
    {
        // Unknown ids are ignored without error, and getAttribute returns null for them as for ids
        // never set.
        if (!isKnownAttribute(id))
            return;
        
        attributes.put(id, o);
    }
        
    public Object getAttribute(String id)
    {
        if (!isKnownAttribute(id))
            return null;

        return attributes.get(id);
    }
        
    public String[] getAttributeList()
    {
        // A fresh array is built on every call, so callers may modify it.
        return new String[] {
            DOC_DESCRIPTION,
            DOC_NAMESPACE,
            SCHEMA_TYPE,
            SCHEMA_OBJECT
        };
    }

    private boolean isKnownAttribute(final String id)
    {
        final String [] list = getAttributeList();
        
        for (int i = 0; i < list.length; ++i)
        {
            // id must be non-null, since it is the receiver of equals.
            if (id.equals(list[i]))
                return true;
        }
        return false;
    }
}
