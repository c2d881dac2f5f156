/*
 * Handles the "vfiles" scheme as a path string only, registering URIFileScheme's class as its
 * underlying scheme. Text built from a full URI is cleaned of query, parameter and fragment parts,
 * gets forward slashes and is unescaped. A relative name is resolved against this path's
 * directory, handling "../", "..", "./", "/./" and "//", and a name starting with '/' replaces
 * that directory. No I/O is done: streams throw and exists is always false.
 */
package com.tibco.io.uri;

import com.tibco.ui.plugin.PluginRegistry;
import com.tibco.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class URIVFilesScheme extends URISchemeAdapter
{
    /**
     * Package-visible, and compareTo reads it directly on the other instance.
     */
    String path;

    private static final String SCHEME_NAME = "vfiles";

    public URIVFilesScheme()
    {
    }

    private URIVFilesScheme(String path)
    {
        this.path = path;
    }

    public static void registerPlugin(PluginRegistry plugins)
    {
        plugins.registerPlugin(URIScheme.PLUGIN_NAME, URIVFilesScheme.class, "URIVFilesScheme", 65537);
    }

    public void registerSchemes(Manager manager)
    {
        // Registered with URIFileScheme's class as the underlying scheme.
        manager.registerScheme(SCHEME_NAME, URIFileScheme.class, this);
    }

    public URIScheme construct(String schemeName, String uriText)
    {
        // The scheme name is ignored, and all cleaning is done on the whole text.
        String path = stripHashQSemic(uriText);
        path = path.replace('\\', '/');
        path = unescape(path);
        return new URIVFilesScheme(path);
    }

    public URIScheme construct(Object xrepInfo)
    {
        // The object must be a String, which is stored without any cleaning.
        return new URIVFilesScheme((String) xrepInfo);
    }

    public URIScheme construct(String newFileName)
    {
        // Takes only a relative or slash-led name, never one that starts with the scheme name.
        Debug.assertTrue(!newFileName.startsWith(SCHEME_NAME));

        /* Nothing there at all? */
        if (newFileName.length() == 0)
            return this;

        /* Remove any ; or # extensions from new name */
        newFileName = stripHashQSemic(newFileName);
        newFileName = unescape(newFileName);

        /*
         * Strip us of our filename if such a thing exists -- we should be a
         * scheme with just a working directory.
         */
        String stripped = stripHashQSemic(path);
        // Cuts this path back to its directory, so "vfiles:/a/b/c.txt" becomes "vfiles:/a/b/",
        // while a path with no slash at all becomes "".
        if (stripped.length() > 0 && stripped.charAt(stripped.length() - 1) != '/')
        {
            stripped = stripped.substring(0, stripped.lastIndexOf('/') + 1);
        }

        /* Replace all DOS slashes with UNIX style slashes */
        newFileName = newFileName.replace('\\', '/');

        /* Check for ../file --> directory/file. */
        if (newFileName.startsWith("../"))
        {
            // Each "../" climbs one level while a slash is left before the trailing one:
            // "vfiles:/a/b/" with "../x" gives "vfiles:/a/" and "x", and "../" segments past
            // "vfiles:/" stay in the name.
            while (newFileName.startsWith("../") && stripped.lastIndexOf('/', stripped.length() - 2) >= 0)
            {
                stripped = stripped.substring(0, stripped.lastIndexOf('/', stripped.length() - 2) + 1);
                newFileName = newFileName.substring(3);
            }
        }

        /* Check for .. --> directory */
        if (newFileName.equals("..") && stripped.lastIndexOf('/', stripped.length() - 2) > 0)
        {
            newFileName = "";
            stripped = stripped.substring(0, stripped.lastIndexOf('/', stripped.length() - 2) + 1);
        }

        /* Drop leading ./ segments */
        while (newFileName.startsWith("./"))
        {
            newFileName = newFileName.substring(2);
        }

        /* Handle dir/./ */
        newFileName = removeCurrentDirSegments(newFileName);

        newFileName = collapseDoubleSlashes(newFileName);

        /*
         * If this is now an absolute path reference, replace our working
         * directory with the absolute path.
         */
        if (newFileName.length() > 0 && newFileName.charAt(0) == '/')
            newFileName = SCHEME_NAME + ':' + newFileName;
        else
        if (newFileName.equals("."))
            newFileName = stripped;

        // Otherwise append the new name to the working directory
        else
            newFileName = stripped + newFileName;

        return new URIVFilesScheme(newFileName);
    }

    protected static String stripHashQSemic(String fileName)
    {
        // Cuts at the earliest of '?', ';' and '#'; for example "a.txt;v=1#top" has ';' at 5 and
        // '#' at 9, so the result is "a.txt". A marker at index 0 is not cut.
        int q = fileName.indexOf('?');
        int s = fileName.indexOf(';');
        int h = fileName.indexOf('#');

        // Figure out where to lop the fragment:
        int idx = h < 0 ? fileName.length() : h;

        // Whichever comes first (q, s, h)
        if (q > 0 && q < idx)
            idx = q;

        if (s > 0 && s < idx)
            idx = s;

        if (idx > 0)
            fileName = fileName.substring(0, idx);

        return fileName;
    }

    private static String removeCurrentDirSegments(String path)
    {
        while (true)
        {
            // "a/./b" loses "/." to give "a/b", and a leading "/./" loses its first two
            // characters; the loop runs until no "/./" is left.
            int i = path.indexOf("/./");
            if (i < 0)
                return path;
            else if (i == 0)
                path = path.substring(2);
            else
                path = new StringBuffer(path).delete(i, i + 2).toString();
        }
    }

    private static String collapseDoubleSlashes(String path)
    {
        while (true)
        {
            // Removes one slash of each pair until none are left, so "a///b" becomes "a/b"; it
            // runs before the scheme prefix is added, so "vfiles:/" is never touched.
            int i = path.indexOf("//");
            if (i < 0)
                return path;
            else if (i == 0)
                path = path.substring(1);
            else
                path = new StringBuffer(path).delete(i, i + 1).toString();
        }
    }

    public String getScheme()
    {
        return SCHEME_NAME;
    }

    public InputStream createInputStream() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public OutputStream createOutputStream() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public boolean exists()
    {
        return false;
    }

    public int compareTo(URIScheme o)
    {
        // The argument must be a URIVFilesScheme, or the cast throws.
        return ((URIVFilesScheme) o).path.compareTo(this.path);
    }

    public String getShortName()
    {
        return path.substring(8);
    }

    public String getFullPath()
    {
        return path;
    }

}
