/*
 * Maps "file" URIs onto java.io.File objects so the URI layer can read, write, list, rename and
 * relativize local files. A registration instance built with the no-argument constructor registers
 * itself under the "file" name and File.class. The registry then calls one of its construct
 * methods to get a new instance bound to one File, and every other method acts on that bound file.
 * Text is unescaped on the way in and escaped with escapedChars on the way out, so getFullPath and
 * computeRelative produce text that construct can read back.
 */
package com.tibco.io.uri;

import com.tibco.ui.plugin.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class URIFileScheme extends URISchemeAdapter
{
    /**
     * Null only in the registration instance; construct(String), computeRelative and most
     * accessors dereference it, so they need an instance made by a construct method.
     */
    private final File file;
    
    public static void registerPlugin(PluginRegistry registry)
    {
        registry.registerPlugin(URIScheme.PLUGIN_NAME, URIFileScheme.class,
                                "URIFileScheme", 65537);
    }

    public URIFileScheme() 
    { 
        this.file = null;
    }

    public URIFileScheme(File file)
    {
        this.file = file;
    }

    public void registerSchemes(URIScheme.Manager registry)
    {
        registry.registerScheme("file", File.class, this);
    }

    public URIScheme construct(String schemeName, String uriText)
    {
        String path = (uriText.startsWith("file://")) ? stripFragment(uriText.substring(7)) : uriText.substring(5);
        // Both slash kinds become the platform separator, so URIs written in either style resolve
        // on any system.
        path = unescape(path).replace('/', File.separatorChar).replace('\\', File.separatorChar);
        return new URIFileScheme(new File(path));
    }
    
    private static String stripFragment(String uri)
    {
        // A '#' at index 0 is not treated as a fragment start; only a later one truncates the
        // string.
        int position = uri.indexOf('#');
        
        if (position > 0)
            uri = uri.substring(0, position);
        
        return uri;
    }

    public URIScheme construct(Object object)
    {
        return new URIFileScheme((File)object);
    }

    public URIScheme construct(String fullName)
    {
        fullName = unescape(stripFragment(fullName));
        // Relative names resolve against the bound file's own path when it is a directory,
        // otherwise against its parent folder.
        String base = file.isDirectory() ? file.getAbsolutePath() : file.getParentFile().getAbsolutePath();
        fullName = fullName.replace(File.separatorChar, '/');
        if (fullName.startsWith("../"))
        {
            base = base.replace(File.separatorChar, '/');
            // Each leading "../" removes one trailing segment from base, and the loop stops once
            // base has no slash left. Example: base "/a/b/c" with "../../x.xsd" ends as base "/a"
            // and name "x.xsd", giving "/a/x.xsd".
            while (fullName.startsWith("../") && base.lastIndexOf('/') >= 0)
            {
                base = base.substring(0, base.lastIndexOf('/'));
                fullName = fullName.substring(3);
            }
            base = base.replace('/', File.separatorChar);
        }

        while (fullName.startsWith("./")) fullName = fullName.substring(2);

        fullName = fullName.replace('/', File.separatorChar);

        File newFile;
        
        // Absolute path, or a drive-letter path on Windows
        if (fullName.startsWith(File.separator) || (fullName.length() >= 3 && File.separatorChar == '\\' 
                && (fullName.charAt(1) == ':' || fullName.charAt(2) == ':')))
        {
            newFile = new File(fullName);
        }
        else
        {
            // A name that still begins with "../" after base ran out of segments is passed to File
            // unchanged under base.
            newFile = new File(base, fullName);
        }
        
        return new URIFileScheme(newFile);
    }

    /**
     * Returns the ancestors of file, root first and without the file itself; "/a/b/c.txt" gives
     * ["/", "/a", "/a/b"], and a name with no parent gives an empty Vector.
     */
    public static Vector getFileParents(File file)
    {
        Vector parents = new Vector();
        String parent;
        while ((parent = file.getParent()) != null)
        {
            file = new File(parent);
            parents.insertElementAt(file, 0);
        }

        return parents;
    }

    /**
     * Builds the path leading from anotherScheme's file to this file; anotherScheme must be a
     * URIFileScheme or the cast fails. Example: this "/a/b/x.xml" and another "/a/c/y.xml" share
     * "/" and "/a", so one "../" is emitted for "/a/c", then "b/" and the name, giving
     * "../b/x.xml".
     */
    public String computeRelative(URIScheme anotherScheme)
    {
        URIFileScheme anotherURI = (URIFileScheme)anotherScheme;
        Vector anotherParents = getFileParents(anotherURI.file);
        Vector thisParents = getFileParents(file);

        int index = 0, anotherSize = anotherParents.size(), thisSize = thisParents.size();
        boolean same = true;
        // index ends as the count of leading ancestors the two files share.
        while (index < thisSize && index < anotherSize && same)
        {
            same = ((File)thisParents.elementAt(index)).equals(anotherParents.elementAt(index));
            if (same) index++;
        }

        StringBuffer buffer = new StringBuffer();
        if (index > 0)
        {
            int preIndex = index;
            for (; index < anotherParents.size(); index++) buffer.append("../");
            for (index = preIndex; index < thisParents.size(); index++)
            {
                buffer.append(escape(((File)thisParents.elementAt(index)).getName(), escapedChars, false));
                buffer.append('/');
            }
            buffer.append(escape(file.getName(), escapedChars, false));
        }
        else
        {
            // With no shared ancestor, such as different drive roots, the result is the unescaped
            // absolute path in forward-slash form with a '/' prepended if missing, like
            // "/C:/x/a.xml".
            buffer.append(file.getAbsolutePath().replace(File.separatorChar, '/'));

            if (buffer.charAt(0) != '/')
                buffer.insert(0, '/');
        }

        return buffer.toString();
    }

    public URIScheme toParent()
    {
        String parent = file.getParent();
        URIFileScheme uri = null;
        // A root, or a name without a parent, yields null.
        if (parent != null)
        {
            uri = new URIFileScheme(new File(parent));
        }
        return uri;
    }

    public String getScheme()
    {
        return "file";
    }

    public URIScheme renameTo(String name)
    {
        // The new name stays in the same folder; null is returned when File.renameTo reports
        // failure, and this instance keeps pointing at the old path.
        File newFile = new File(file.getParent(), name);
        URIFileScheme uri = null;
        if (file.renameTo(newFile))
        {
            uri = new URIFileScheme(newFile);
        }
        return uri;
    }

    public long getLength()
    {
        return file.length();
    }

    public InputStream createInputStream() throws IOException
    {
        return new FileInputStream(file);
    }

    public OutputStream createOutputStream() throws IOException
    {
        return new FileOutputStream(file);
    }

    public boolean exists()
    {
        // Directories count as absent here and are reported through isFolder; a registration
        // instance with no file reports false.
        return file != null && file.exists() && !file.isDirectory();
    }

    public boolean isReadOnly()
    {
        // A missing file is reported as not read-only.
        return file.exists() && !file.canWrite();
    }

    public boolean equals(URIScheme anotherScheme)
    {
        URIFileScheme anotherURI = (URIFileScheme)anotherScheme;
        // Equality compares the stored File paths, while compareTo orders by absolute path text.
        return file.equals(anotherURI.file);
    }

    public int compareTo(URIScheme anotherScheme)
    {
        URIFileScheme anotherURI = (URIFileScheme)anotherScheme;
        String thisName = file.getAbsolutePath();
        String anotherName = anotherURI.file.getAbsolutePath();
        return thisName.compareTo(anotherName);
    }

    public String getShortName()
    {
        return file.getName();
    }

    public String getFullPath()
    {
        String fullName = file.getAbsolutePath().replace(File.separatorChar, '/');        
        
        fullName = "file://" + 
            (fullName.startsWith("/") ? "" : "/") + escape(fullName, escapedChars, false);
        
        return ResolverUtilities.pruneInnerParenting(fullName);
    }

    public String getUIName()
    {
        return file.getAbsolutePath();
    }

    public boolean isFolder()
    {
        return file.isDirectory();
    }

    public Enumeration listContents(Object[] locations)
    {
        // Non-directories yield null rather than an empty enumeration.
        if (!file.isDirectory())
            return null;

        String[] contents = file.list();
        Vector entries = new Vector();

        for (int index = 0; index < contents.length; index++)
        {
            File contentFile = new File(file.getAbsolutePath() + File.separator + contents[index]);
            // Folders are always listed; any other entry, including one that vanished since
            // list(), is kept only if its last three characters match one of the locations strings
            // ignoring case. Example: with locations {"xsd"}, "a.XSD" is listed while "a.xml" and
            // "ab" are not. Each element of locations must be a String.
            if (!contentFile.exists() || !contentFile.isDirectory())
            {
                int length = contents[index].length();
                for (int i = 0; i < locations.length && length >= 3; i++)
                {
                    if (((String)locations[i]).equalsIgnoreCase(contents[index].substring(length - 3)))
                    {
                        entries.addElement(new URIFileScheme(
                                           new File(file.getAbsolutePath() + File.separator + contents[index])));
                        break;
                    }
                }
            }
            else
            {
                entries.addElement(new URIFileScheme(contentFile));
            }
        }

        return entries.elements();
    }

    public boolean delete()
    {
        return file.delete();
    }

    public boolean mkdir()
    {
        return file.mkdir();
    }

    public boolean mkdirs()
    {
        return file.mkdirs();
    }

    public Date lastModified()
    {
        // A missing file gives File.lastModified of 0, so the date is the epoch.
        return new Date(file.lastModified());
    }

    public static String removeURIPrefix(String uri)
    {
        if(uri.startsWith("file:")) uri = uri.substring(5);
        if(uri.startsWith("//"))
        {
            // Separate handling for Windows file systems
            String modUri = uri.substring(2);
            if (modUri.length() > 3 && modUri.startsWith("/") && modUri.charAt(2) == ':')
                modUri = modUri.substring(1);
            uri = URI.unescape(modUri);
        }
        return uri;
    }
    
    /**
     * The adapter's delimiter, unwise and reserved characters except '/' and ':', so escaping a
     * path keeps its separators and drive colon; '#' becomes "%23" while "C:/a" is unchanged.
     */
    static final String escapedChars = "<>%#\"{}|\\^[]`;?@&=+$,";
}
