package com.tibco.io.xml;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A simple class for writing character encoded XML, that performs e.g. complete
 * buffering of output.
 */
public final class XMLWriter extends Writer
{
    Writer out;
    String encoding;

    /**
     * Uses UTF-8
     */
    public XMLWriter(OutputStream byteout) throws IOException
    {
        this( byteout, "UTF-8" );
    }

    public XMLWriter(OutputStream byteout, String encod)
        throws IOException
    {
        encod = XMLStreamReader.getJavaEncodingName(encod);
        // The name is mapped to its Java form first; "Unicode" is then written as "UnicodeLittle",
        // which is little-endian UTF-16.
        if ( encod.equalsIgnoreCase("Unicode") )
        {
            out = new BufferedWriter( 
                new OutputStreamWriter( byteout, "UnicodeLittle" ) );
        }
        else
        {
            // Output is buffered, so nothing reaches byteout until the buffer fills, flush or
            // close.
            out = new BufferedWriter( new OutputStreamWriter( byteout, encod ) );
        }
        // Keeps the mapped name, so this still reads "Unicode" when UnicodeLittle is in use.
        encoding = encod;
    }

    @Override
    public void write (char[] cbuf, int off, int len) throws IOException
    {
        out.write(cbuf, off, len);
    }

    @Override
    public void flush() throws IOException
    {
        // After close() out is null, so a later flush throws IOException.
        if (out==null) throw new IOException();
        out.flush();
    }

    @Override
    public void close() throws IOException
    {
        if (out==null) return;
        out.close();
        out = null;
    }
}
