package com.tibco.io.xml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Decodes a byte stream as US-ASCII.
 */
final class ASCIIReader extends InputStreamReader {

    public ASCIIReader(InputStream in) {
        super(in, StandardCharsets.US_ASCII);
    }
}
