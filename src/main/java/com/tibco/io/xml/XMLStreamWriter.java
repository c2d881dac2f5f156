package com.tibco.io.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * XMLStreamWriter is a Writer subclass that writes xml streams in a given
 * XML encoding.
 */
public final class XMLStreamWriter extends Writer
{
    String javaEncoding;
    Writer writer;

    /**
     * Create a stream with a default XMLencoding of UTF-8.
     */
    public XMLStreamWriter(OutputStream os) throws UnsupportedEncodingException
    {
        this(os, XMLStreamReader.DEFAULT_ENCODING);
    }

    /**
     * Create a stream with a user-specified encoding.  Encoding must be from
     * the XML list of encodings.  If the encoding is not supported, an 
     * UnsupportedEncodingException will be thrown.
     */
    public XMLStreamWriter(OutputStream os, String xmlEncoding) throws UnsupportedEncodingException
    {
        // xmlEncoding must be non-null. Null maps to null here, and the comparison below needs a
        // string.
        String javaEncoding = XMLStreamReader.getJavaEncodingName(xmlEncoding);

        // "Unicode" is not in the table and passes through unchanged. UnicodeLittle writes
        // little-endian UTF-16 with a byte order mark.
        if (javaEncoding.equalsIgnoreCase("Unicode")) {
            writer = new BufferedWriter(new OutputStreamWriter(os, "UnicodeLittle"));
        }
        else {
            writer = new BufferedWriter(new OutputStreamWriter(os, javaEncoding));
        }
            
        // Records the mapped name, not the substituted "UnicodeLittle".
        this.javaEncoding = javaEncoding;
    }

    /**
     * Writes characters from the buffer to the underlying writer.
     */
    public void write(char[] cbuf, int off, int len) throws IOException 
    {
        writer.write(cbuf,off,len);
    }

    public void flush() throws IOException
    {
        // writer is null only after close, so flushing a closed writer fails.
        if (writer == null) throw new IOException();

        writer.flush();
    }

    public void close() throws IOException
    {
        if (writer == null) return;

        writer.close();

        // Nulling marks the writer closed, so a second close does nothing.
        writer = null;
    }
}
