/*
 * Gives http, ftp and other URLs the URIScheme behaviour through java.net connections. A
 * registration instance with no URL claims the "http" and "ftp" names and URL.class; construct
 * methods then wrap single URLs, and relative names resolve through the URL(URL, String)
 * constructor. Existence, length and streams come from opening connections. HTTP reads go through
 * HttpStreamOpener when the Apache Commons HttpClient classes can be loaded, and writes use an
 * HTTP PUT.
 */
package com.tibco.io.uri;

import com.tibco.io.URLOutputStream;
import com.tibco.ui.plugin.PluginRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarEntry;

public class URIUrlScheme extends URISchemeAdapter
{
    private URL url;
    /**
     * Cleared once a length query succeeds, an output stream is obtained or an input stream is
     * requested; isReadOnly reports its inverse.
     */
    private boolean untouched = true;
    private boolean httpClientAvailable = false;
    
    public static void registerPlugin(PluginRegistry registry)
    {
        registry.registerPlugin(URIScheme.PLUGIN_NAME, URIUrlScheme.class,
                                "URIUrlcheme", 65537);
    }

    public URIUrlScheme()
    {
        this(null);
    }
    
    public URIUrlScheme(URL url)
    {
        this.url = url;
        
        // Can we use HttpStreamOpener?
        try {
            // Probing with Class.forName on every construction decides whether HttpStreamOpener
            // may be used; any Throwable, such as a missing class, leaves the flag false.
            httpClientAvailable = 
                Class.forName("org.apache.commons.logging.LogFactory") != null &&
                Class.forName("org.apache.commons.httpclient.HttpConnection") != null;
        }
        catch (Throwable t) {
            // do not attempt to reference HttpStreamOpener at all
            httpClientAvailable = false;
        }
    }

    public void registerSchemes(URIScheme.Manager registry)
    {
        // Both names share this instance, and URL.class is registered twice with the same
        // instance.
        registry.registerScheme("http", URL.class, this);
        registry.registerScheme("ftp", URL.class, this);
    }

    public URIScheme construct(String schemeName, String uriText)
    {
        URL result = null;
        // The scheme name is not consulted; any URL parse failure yields null instead of an
        // exception.
        try { result = new URL(uriText); } catch (Exception exception) { }
        return result != null ? new URIUrlScheme(result) : null;
    }
    
    public URIScheme construct(Object object)
    {
        return new URIUrlScheme((URL)object);
    }

    public URIScheme construct(String fullName)
    {
        URL result = null;
        try { result = new URL(url, fullName); } catch (Exception exception) { }
        return result != null ? new URIUrlScheme(result) : null;
    }

    public String computeRelative(URIScheme anotherScheme)
    {
        // The other URI is the base and this one the target, so the result leads from the other
        // URL to this one.
        return computeRelative(((URIUrlScheme)anotherScheme).url, url);
    }

    public URIScheme toParent()
    {
        String file = url.getFile();
        int index = file.lastIndexOf('/');
        if (index >= 0)
            file = file.substring(0, index);
        URL parent = this.url;
        try
        {
            parent = new URL(url.getProtocol(), url.getHost(), url.getPort(), file);
        }
        catch (MalformedURLException except) { }
        return new URIUrlScheme(parent);
    }
    
    public String getScheme()
    {
        return url.getProtocol();
    }
    
    public String getUIName()
    {
        return url.toExternalForm();
    }

    public long getLength()
    {
        long result = -1;

        try
        {
            URLConnection conn = url.openConnection();
            // Content length is -1 when the server gives none, and stays -1 if opening the
            // connection throws.
            result = conn.getContentLength();
            if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();
            untouched = false;
        }
        catch (Exception exception)
        { }

        return result;
    }
    
    public InputStream createInputStream() throws IOException
    {
        untouched = false;
        // Only "http" URLs use HttpStreamOpener; others, including https, read from a plain
        // connection.
        if (httpClientAvailable &&
            url != null && "http".equals(url.getProtocol())) {
        	return HttpStreamOpener.openHttpStream(url);
        }
        else {
        	return url.openConnection().getInputStream();
        }
    }

    public OutputStream createOutputStream() throws IOException
    {
        // Only HTTP URLs work here, since the connection is cast to HttpURLConnection. An existing
        // resource (HEAD answers 200) is deleted before the PUT; any other HEAD result goes
        // straight to the PUT.
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setAllowUserInteraction(false);
        conn.setRequestMethod("HEAD");
        conn.getDate();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            conn.disconnect();
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setAllowUserInteraction(false);
            conn.setRequestMethod("DELETE");
            conn.connect();
            conn.getResponseCode();
        }
        conn.disconnect();
        conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setAllowUserInteraction(false);
        conn.connect();
        OutputStream stream = conn.getOutputStream();
        if (stream != null)
        {
            untouched = false;
            // The stream is wrapped together with its connection in URLOutputStream.
            return new URLOutputStream(stream, conn);
        }
        throw new IOException();
    }

    public boolean exists()
    {
        boolean found = false;

        try
        {
            if (url == null) return false;
            
            URLConnection conn0 = url.openConnection();
            
            // HTTP URLs exist when a HEAD request answers 200, jar URLs when the entry is present;
            // other connection types report false, as does any IOException.
            if (conn0 instanceof HttpURLConnection)
            {
                final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn == null) return false;
                conn.setDoInput(true);
                conn.setRequestMethod("HEAD");
                conn.setDoOutput(false);
                conn.setAllowUserInteraction(false);
                
                conn.connect();
                conn.getDate();
                final int response = conn.getResponseCode();
                conn.disconnect();
                if (response == HttpURLConnection.HTTP_OK)
                    found = true;
            }
            else if (conn0 instanceof JarURLConnection)
            {
                final JarURLConnection jarConn = (JarURLConnection) conn0;
                final JarEntry je = jarConn.getJarEntry();
                found = je != null;
            }
        }
        catch (IOException exception)
        { }

        return found;
    }

    public boolean isReadOnly()
    {
        return !untouched;
    }
    
    public boolean equals(URIScheme anotherScheme)
    {
        URIUrlScheme anotherURI = (URIUrlScheme)anotherScheme;
        return url.sameFile(anotherURI.url);
    }

    public int compareTo(URIScheme anotherScheme)
    {
        URIUrlScheme anotherURI = (URIUrlScheme)anotherScheme;
        // sameFile ignores the fragment, so URLs differing only there compare equal; others are
        // ordered by their full text.
        return url.sameFile(anotherURI.url) ? 0 :
               url.toExternalForm().compareTo(anotherURI.url.toExternalForm());
    }

    public String getShortName()
    {
        String file = url.getFile();
        // Returns the part after the last '/', query included; a file part without a slash is
        // returned whole.
        int rightSlash = file != null ? file.lastIndexOf("/") : -1;
        if (rightSlash >= 0)
            file = file.substring(rightSlash + 1);
        return file;
    }
    
    public String getFullPath()
    {
        return url.toExternalForm();
    }
}
