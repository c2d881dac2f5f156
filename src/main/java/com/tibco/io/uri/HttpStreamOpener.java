/*
 * Opens the response body of an HTTP GET for a URL using Apache Commons HttpClient, with a
 * two-minute timeout. On a transport failure or an error status the connection is released before
 * an IOException is thrown.
 */
package com.tibco.io.uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Opens an HTTP GET stream for a URL.
 */
class HttpStreamOpener
{
	static final int TIMEOUT_MS = 120 * 1000;
	static InputStream openHttpStream(URL url) throws IOException
	{
		HttpClient client = new HttpClient();
	    GetMethod method = new GetMethod(url.toExternalForm());
	
	    client.setTimeout(TIMEOUT_MS);
	
	    try
	    {
	        // Both failure paths release the connection before rethrowing, and an HttpException is
	        // rewrapped as a plain IOException that keeps only its message.
	        client.executeMethod(method);
	    }
	    catch (HttpException httpx)
	    {
	        method.releaseConnection();
	        throw new IOException(httpx.getMessage());
	    }
	    catch (IOException iox)
	    {
	        method.releaseConnection();
	        throw iox;
	    }
	
	    // An error status answers with an error page, not the resource.
	    if (method.getStatusCode() >= 400)
	    {
	        method.releaseConnection();
	        throw new IOException("HTTP " + method.getStatusCode() + " for " + url);
	    }
	
	    // On success the connection is not released here, since the returned stream still reads
	    // from it.
	    return method.getResponseBodyAsStream();
	}
}
