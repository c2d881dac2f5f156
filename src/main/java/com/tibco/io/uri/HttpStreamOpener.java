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
	/**
	 * Two minutes, in milliseconds.
	 */
	static final int TIMEOUT_MS = 120 * 1000;
	static InputStream openHttpStream(URL url) throws IOException
	{
		HttpClient m_c = new HttpClient();
	    GetMethod m_g = new GetMethod(url.toExternalForm());
	
	    m_c.setTimeout(TIMEOUT_MS);
	
	    try
	    {
	        m_c.executeMethod(m_g);
	    }
	    catch (HttpException httpx)
	    {
	        m_g.releaseConnection();
	        // Rewrapped so callers only handle IOException; only the message is kept.
	        throw new IOException(httpx.getMessage());
	    }
	    catch (IOException iox)
	    {
	        m_g.releaseConnection();
	        throw iox;
	    }
	
	    // An error status answers with an error page, not the resource.
	    if (m_g.getStatusCode() >= 400)
	    {
	        m_g.releaseConnection();
	        throw new IOException("HTTP " + m_g.getStatusCode() + " for " + url);
	    }
	
	    // The body stream is handed over open, so the caller must close it.
	    InputStream m_i = m_g.getResponseBodyAsStream();
		return m_i;
	}
}
