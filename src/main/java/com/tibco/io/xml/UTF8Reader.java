package com.tibco.io.xml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Decodes a byte stream as UTF-8.
 */
final class UTF8Reader extends InputStreamReader {

    public UTF8Reader(InputStream in) {
        super(in, StandardCharsets.UTF_8);
    }
}
