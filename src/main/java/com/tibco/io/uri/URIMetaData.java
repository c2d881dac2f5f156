/*
 * Declares a per-resource attribute store; the four constants are attribute ids, and
 * getAttributeList names the ids an implementation accepts.
 */
package com.tibco.io.uri;

public interface URIMetaData
{
    public final static String DOC_NAMESPACE =      "#DOC_NAMESPACE#{F3F64EA0-3C7D-11d4-BEE1-000102254407}";
    public final static String SCHEMA_TYPE =        "#SCHEMA_TYPE#{F3F64EA1-3C7D-11d4-BEE1-000102254407}";
    public final static String DOC_DESCRIPTION =    "#DOC_DESCRIPTION#{F3F64EA2-3C7D-11d4-BEE1-000102254407}";
    public final static String SCHEMA_OBJECT =      "#SCHEMA_OBJECT#{F3F64EA3-3C7D-11d4-BEE1-000102254407}";

    public void setAttribute(String id, Object o);
    public Object getAttribute(String id);
    public String[] getAttributeList();
}
