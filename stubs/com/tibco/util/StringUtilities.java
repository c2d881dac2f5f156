/*
 * Stub: a small working replacement for the class of the same name in a library outside this
 * project, written from what this library calls (see README, "Stubs").
 */
package com.tibco.util;

/**
 * String helpers; XMLStringUtilities extends this class.
 */
public class StringUtilities {
    private static final String APOS_ENTITY = "&apos;";

    public static boolean isNullOrEmpty (String s) {
        return s == null || s.length () == 0;
    }

    /**
     * The index of the first character at or after index that is not XML white space (space,
     * tab, CR, LF), or s.length() when there is none.
     */
    public static int skipWhite (String s, int index) {
        while (index < s.length ()) {
            char c = s.charAt (index);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * The value between two quoteChars, each quoteChar inside it written as its XML entity.
     */
    public static String quoted (String value, char quoteChar) {
        String entity = quoteChar == '\'' ? APOS_ENTITY : "&quot;";
        StringBuffer buffer = new StringBuffer ();
        buffer.append (quoteChar);
        for (int i = 0; i < value.length (); i++) {
            char c = value.charAt (i);
            if (c == quoteChar) {
                buffer.append (entity);
            } else {
                buffer.append (c);
            }
        }
        buffer.append (quoteChar);
        return buffer.toString ();
    }

    /**
     * Turns each {@code &apos;} back into an apostrophe.
     */
    public static String unescapeSingleQuotes (String s) {
        int index = s.indexOf (APOS_ENTITY);
        if (index < 0) {
            return s;
        }
        StringBuffer buffer = new StringBuffer ();
        int start = 0;
        while (index >= 0) {
            buffer.append (s, start, index).append ('\'');
            start = index + APOS_ENTITY.length ();
            index = s.indexOf (APOS_ENTITY, start);
        }
        buffer.append (s.substring (start));
        return buffer.toString ();
    }
}
