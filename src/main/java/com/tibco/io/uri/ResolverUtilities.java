package com.tibco.io.uri;

import java.io.File;

import org.xml.sax.Locator;

/**
 * Utilities used in the URI Resolver classes
 *
 */
public class ResolverUtilities {

    /**
     * prune out inner references to '../' in an internal URL location 
     * for example, change http://foo.example/foo/../bar.jpg to http://foo.example/bar.jpg
     * This is not to be confused with filesystem links.
     * @param innerParentedSpec the input whose parent navigation should be pruned
     * @return the input spec with inner '../' parent references removed
     */
    public static String pruneInnerParenting (final String innerParentedSpec) {
        String internalString = innerParentedSpec.replace (File.separatorChar, '/');

        // special case:
        // if the substring doesn't exist, return the input unchanged
        final String needle = "/../";
        // With no "/../" the original string comes back, separators unconverted.
        int index = internalString.indexOf (needle);
        if (index < 0) {
            // not found
            return innerParentedSpec;
        }

        while (index >= 0) {
            // finds index of '/../'

            // the earliest position we want to consider is previous index + 1
            int back = index;

            // set up to start search just after slash
            index += 1;

            // get substring starting at that point
            String remainder = internalString.substring (index);

            // Consecutive "../" each climb one more segment: "/a/b/../../c" becomes "/c".
            while (remainder.startsWith ("../")) {
                // currently on the '/../' test
                
                // skip three ahead
                index = index + 3;

                // search previous '/' back one (should start right AFTER a slash)
                back = internalString.lastIndexOf ("/", back - 1);

                // Climbing past the first '/' returns the input unchanged, original separators
                // included.
                if (back < 0) {
                    // ill formed, absolute outside protocol://server/...
                    // this doesn't attempt to perform error handling, just stop
                    // this adjustment
                    return innerParentedSpec;
                }

                // next time round the while-loop look for another occurance of '/../'
                remainder = internalString.substring (index);
            }

            if (back == -1) {
                // ill formed
                return innerParentedSpec;
            }

            String before = internalString.substring (0, back);
            String after = internalString.substring (index);

            // The '/' cut off by substring(0, back) is put back between the two halves.
            internalString = before + '/' + after;

            // look for the next one
            index = internalString.indexOf (needle);
        }
        
        return internalString;
    }

    protected static final String fileStart = "file://";
    /**
     * Fix the problem that may occur with Windows-local file names
     * when such a file name must be translated to a URI.
     * The absolute file name C:\folder\file.xml will need to be "fixed"
     * as file:///C:/folder/file.xml.  That is three slashes must appear directly 
     * before the drive letter
     * @param hopefullyValidFileOrURI a file name or URI
     * @return URI with a proper file: qualifier. If not a file, the input value is returned
     */
    public static String fixDoubleAbsolute (String hopefullyValidFileOrURI) {
        String path = hopefullyValidFileOrURI;
        
        if (path.startsWith (fileStart)) {
            String possibleTruncation = path.substring (fileStart.length ());
            
            // this can be true on Win32 machines
            if (File.separatorChar == '\\') {
                // then there may be a : in the possible truncation (not needed otherwise?)
                int colonIndex = possibleTruncation.lastIndexOf (":");
                if ((colonIndex > 2) && 
                        (possibleTruncation.length () > (colonIndex + 2)) &&
                        ((possibleTruncation.charAt (colonIndex + 1) == '\\') || 
                                (possibleTruncation.charAt (colonIndex + 1) == '/'))) {
                    path = "file:///" + possibleTruncation.substring (colonIndex - 1);
                }
            }
        } 

        return path;
    }

    /**
     * make a locally based path (formed from Locator.getSystemId ()) absolute, given a
     * non-absolute relative spec that (hopefully) includes the path to that provided by
     * the locator 
     * 
     * @param locator the basePath for the relative spec
     * @param specOrAbsolute a filespec (or could be an absolute URL, e.g.) for the file
     * @return an absolute URI for the spec
     */
    public static String makeAbsolute (Locator locator, String specOrAbsolute) {
        String basePath = null;
        // A null locator or system id means no base, so spec comes back unchanged.
        if (locator != null) {
            basePath = locator.getSystemId();
        }
        return makeAbsolute (basePath, specOrAbsolute);
    }

    /**
     * make a locally based path absolute, given a non-absolute relative spec
     * 
     * @param path the base path for the relative spec
     * @param spec a filespec (or could be an absolute URL, e.g.) for the file
     * @return an absolute URI for the spec
     */
    public static String makeAbsolute (String path, String spec) {
        // A spec with its own scheme, a null spec or a null base is returned as is; otherwise it
        // is resolved against the base through URI(base, spec).
        if ((spec != null) && (URI.extractScheme (spec, false) == null)
           && (path != null)) {
            URI baseURI = new URI (path);
            URI linkURI = new URI (baseURI, spec);
            return linkURI.getFullName();
        }
        return spec;
    }
}
