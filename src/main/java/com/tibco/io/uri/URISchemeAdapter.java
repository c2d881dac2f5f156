/*
 * Base for scheme implementations, supplying conservative defaults (no parent, no rename, unknown
 * length, read-only, no listing, failing file operations) plus static URI helpers. The escape and
 * unescape pair converts characters to and from %XX form against a caller-chosen character set.
 * The computeRelative and computeAbsolute pair converts between slash-separated paths relative to
 * a base and absolute ones. Subclasses override what their storage supports and use these helpers
 * for their text forms.
 */
package com.tibco.io.uri;

import java.net.URL;
import java.util.Date;
import java.util.Enumeration;

public abstract class URISchemeAdapter implements URIScheme
{
    protected final URIMetaData simpleMeta = new URISimpleMetaData();

    public static final String reservedChars = ";/?:@&=+$,";
    public static final String delimiterChars = "<>%#\"";
    public static final String unwiseChars = "{}|\\^[]`";

    // Characters that are not USASCII excluded and may be part of the URI escape mechanism.
    // These are essentially never allowed in path names.
    public static final String reservedQueryChars = reservedChars;
    public static final String excludedChars = delimiterChars + unwiseChars;

    /**
     * Only URLs with equal protocol, host and port get a relative path, built from their file
     * parts; otherwise the target's full text is returned.
     */
    public static String computeRelative(URL base, URL target)
    {
        if (target.getProtocol().equals(base.getProtocol()) &&
            target.getHost().equals(base.getHost()) &&
            target.getPort() == base.getPort())
        {
            return computeRelative(base.getFile(), target.getFile());
        }
        else
        {
            return target.toExternalForm();
        }
    }

    /**
     * Advances over leading slash-terminated segments that base and target share, then emits one
     * "../" per slash left in base. Example: base "/a/b/c.html" and target "/a/d/e.html" share
     * "/a/", leaving one slash after "b", so the result is "../d/e.html".
     */
    public static String computeRelative(String base, String target)
    {
        int start = 0, end = base.indexOf("/", start);
        while (end >= 0 && base.regionMatches(start, target, start, end - start + 1))
        {
            start = end + 1;
            end = base.indexOf("/", start);
        }
        int commonIndex = start;
        StringBuffer buffer = new StringBuffer();
        while (end > 0)
        {
            buffer.append("../");
            end = base.indexOf("/", end + 1);
        }
        buffer.append(target.substring(commonIndex));

        return buffer.toString();
    }
    
    public static String computeAbsolute(String base, String newName)
    {
        if (!newName.startsWith("/") && !newName.startsWith(".."))
        {
            while (newName.startsWith("./")) newName = newName.substring(2);
            if (newName.equals(".")) newName = "";
            int slashIndex = base.lastIndexOf('/'), colonIndex = base.lastIndexOf(':');
            return base.substring(0, Math.max(slashIndex, colonIndex) + 1) + newName;
        }

        int index = base.indexOf("//");

        String result;

        if (newName.startsWith("//"))
        {
            result = base.substring(0, index + 1);
            newName = newName.substring(1);
        }
        else
        {
            int minIndex = Math.max(index, base.indexOf('/', index + 2));
            if (newName.startsWith("/"))
            {
                result = base.substring(0, minIndex);
            }
            else
            {
                result = base.substring(0, base.lastIndexOf('/'));
                while (newName.startsWith("..") && minIndex <= result.lastIndexOf('/'))
                {
                    result = result.substring(0, result.lastIndexOf('/'));
                    newName = newName.substring(2);
                    if (newName.startsWith("/")) newName = newName.substring(1);
                }
                if (result.length() <= minIndex || (!result.endsWith("/") && !newName.startsWith("/")))
                    result += '/';
            }
        }

        return result + newName;
    }
    
    public String computeRelative(URIScheme anotherURI)
    {
        // The default ignores the other URI and returns this one's full path.
        return getFullPath();
    }

    public URIScheme toParent()
    {
        return null;
    }
    
    public URIScheme renameTo(String name)
    {
        return null;
    }
    
    public String getUIName()
    {
        return getShortName();
    }

    public long getLength()
    {
        // -1 stands for an unknown length.
        return -1;
    }

    public boolean hasPersistence()
    {
        return true;
    }
    
    public boolean isEmpty()
    {
        return false;
    }
    
    public boolean isReadOnly()
    {
        return true;
    }

    public boolean equals(URIScheme anotherURI)
    {
        // A subclass's compareTo therefore also defines equality unless it overrides this.
        return compareTo(anotherURI) == 0;
    }
    
    public Object getInterface(Class iface)
    {
        Object result = null;

        // Each scheme instance hands out its own metadata object.
        if (iface == URIMetaData.class)
        {
            result = simpleMeta;
        }

        return result;
    }
    
    public boolean isFolder()
    {
        return false;
    }
    
    public Enumeration listContents(Object[] args)
    {
        return null;
    }

    public boolean delete()
    {
        return false;
    }

    public boolean mkdir()
    {
        return false;
    }

    public boolean mkdirs()
    {
        return false;
    }
    
    public Date lastModified()
    {
        // The default reports the current time on every call.
        return new Date();
    }

    /**
     * Keeps a character if it is above the space character and not in excludedChars, or, when
     * safelyEscaped is set, if it starts a '%' followed by two hex digits; anything else becomes
     * '%' plus its lowercase hex code. Example: with safelyEscaped and '#' excluded, "a%20 b#"
     * yields "a%20%20b%23".
     */
    public static String escape(String text, String excludedChars, boolean safelyEscaped)
    {
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < text.length(); index++)
        {
            char thisChar = text.charAt(index);

            if ((safelyEscaped && 
                 (thisChar == '%') &&
                 (index < (text.length() - 2)) &&
                 (Character.digit(text.charAt(index + 1), 16) != -1) &&
                 (Character.digit(text.charAt(index + 2), 16) != -1)) ||
                 ((excludedChars.indexOf(thisChar) == -1) &&
                 (thisChar > ' ')))
            {
                buffer.append(thisChar);
            }
            else
            {
                buffer.append('%');
                // Codes below 0x10 get a leading zero, so a tab comes out as "%09".
                if (thisChar < 0x10) buffer.append('0');
                buffer.append(Integer.toHexString(thisChar));
            }
        }

        return buffer.toString();
    }

    /**
     * Decodes each %XX; when unEscapedChars is given, only characters in that set or at or below
     * space are decoded and the rest keep their escape, while null decodes every valid escape.
     * Text without '%' is returned as the same string.
     */
    public static String unescape(String text, String unEscapedChars)
    {
        int oldIndex = 0;
        StringBuffer buffer = null;

        while (true)
        {
            int index = text.indexOf("%", oldIndex);
            if (index == -1)
            {
                if (buffer == null) return text;
                buffer.append(text.substring(oldIndex, text.length()));
                break;
            }

            if (buffer == null) buffer = new StringBuffer(text.length() - 1);

            buffer.append(text.substring(oldIndex, index));

            try
            {
                // A '%' not followed by two hex digits, including one near the end, throws here
                // and is copied through as a literal '%', so "100%" stays "100%".
                char hexChar = (char)Integer.parseInt(text.substring(index + 1, index + 3), 16);
                if (unEscapedChars != null &&
                    unEscapedChars.indexOf(hexChar) < 0 &&
                    hexChar > ' ')
                {
                    buffer.append(text.substring(index, index + 3));
                }
                else
                {
                    buffer.append(hexChar);
                }
                oldIndex = index + 3;
            }
            catch (Exception exception)
            {
                buffer.append('%');
                oldIndex = index + 1;
            }
        }

        return buffer.toString();
    }

    // Tolerable as a component of another URI.
    public static String escapePart(String text)
    {
        return escape(text, delimiterChars + unwiseChars + reservedChars, false);
    }

    // Raw complete URI only.  Doesn't extend USASCII.
    public static String escapeURI(String text)
    {
        return escape(text, delimiterChars + unwiseChars, false);
    }

    // Must be called before encoding or rebasing, but
    // will touch up (when safely escaped) an already escaped URI to the extent possible.
    public static String escapeUserInput(String text)
    {
        return escape(text, delimiterChars + unwiseChars, true);
    }

    public static String unescape(String text)
    {
        return unescape(text, null);
    }

    public static String unescapeForUserInput(String text)
    {
        // With excludedChars, "%41" stays escaped while "%23" becomes '#' and "%20" becomes a
        // space.
        return unescape(text, excludedChars);
    }
}
