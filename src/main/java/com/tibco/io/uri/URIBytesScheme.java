package com.tibco.io.uri;

import com.tibco.ui.plugin.PluginRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Do not edit the contents of <code>byte[] data</code> outside of this
 * class. This would corrupt the object. */
public class URIBytesScheme extends URISchemeAdapter {
    
    private byte[] data;
    private ByteArrayOutputStream buffer;
    private boolean writable=false;
    
    public static void registerPlugin(PluginRegistry pluginRegistry) {
        pluginRegistry.registerPlugin(URIScheme.PLUGIN_NAME,URIBytesScheme.class,"URIBytesScheme",65537);
    }

    public URIBytesScheme() { 
        data=null;
        buffer=null;
    }
    public URIBytesScheme(byte[] bytes) { 
        data=bytes;
        buffer=null;
    }
    public URIBytesScheme(byte[] bytes, boolean write) { 
        data=bytes;
        buffer=null;
        writable=write;
        try {
            if (write) {
                buffer = new ByteArrayOutputStream(bytes.length);
                buffer.write(bytes,0,bytes.length);
            }
        } catch (Exception e) {
            writable=false;
        }
    }
    
    @Override
    public void registerSchemes(URIScheme.Manager manager) {
        manager.registerScheme(URI.BYTES_SCHEME,byte[].class,this);
    }
        
    @Override
    public URIScheme construct(String schemeName,String uriText) {
        return null;
    }
    @Override
    public URIScheme construct(Object src) {
        return new URIBytesScheme((byte[])src);
    }
    @Override
    public URIScheme construct(String relativePath) {
        return null;
    }
    @Override
    public String computeRelative(URIScheme scheme) {
        return "";
    }
    
    @Override
    public String getScheme() { return URI.BYTES_SCHEME; }
    @Override
    public long getLength() { 
        return writable? buffer.size(): data.length; 
    }
    @Override
    public InputStream createInputStream() throws IOException { return new ByteArrayInputStream(getData()); }
    @Override
    public OutputStream createOutputStream() throws IOException { 
        if (writable) {
            buffer.reset();
            return buffer;
        } else throw new IllegalArgumentException();
    }
    @Override
    public boolean exists() { 
        if (writable) return true;
        else {
            if (data!=null) return true;
            else return false;
        }
    }
    
    @Override
    public boolean hasPersistence() { 
        return writable; 
    }
    
    /** Only equals if is the same reference. */
    @Override
    public boolean equals(URIScheme scheme) { 
        if (scheme==this) return true;
        else return false;
    }
    @Override
    public int compareTo(URIScheme scheme) { 
        URIBytesScheme bytesScheme=(URIBytesScheme)scheme;
        return data.hashCode()-bytesScheme.data.hashCode(); 
    }
    
    @Override
    public String getShortName() { return ""; }
    @Override
    public String getFullPath() { return "";}
    
    public byte[] getData() { 
        return writable? buffer.toByteArray(): data; 
    }
    
    @Override
    public boolean isReadOnly() {
        return !writable;
    }
}
