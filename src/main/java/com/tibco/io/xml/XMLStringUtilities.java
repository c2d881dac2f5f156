package com.tibco.io.xml;

import com.tibco.util.StringUtilities;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.CharsetEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Various roles of this class are: <UL> <LI>Holds various common string
 * values, such as prefixes used with XML namespaces and paths, that have a
 * particular meaning in a particular IDE context. <LI>Provides some
 * methods for XML character escaping and for parsing coordinatepaths etc
 * contained in strings. </UL>
 */
public class XMLStringUtilities extends StringUtilities
{
    // reserved for XML coding conventions

    static public final String TIBCO_CHAR = "tibco-char";

    /**
     * Uppercase digits, so character references read like "&#x1F600;".
     */
    static private final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3',
        '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', };
    
    /**
     * Returns <code>true</code> iff a specified character is allowed
     * as part of an XML <em>Name</em> or <em>NmToken</em>
     * object.
     *
     * Note: characters used only as separators, delimiters, etc in
     * pseudo-tag contexts are counted as XML name chars for this
     * purpose, i.e. it is assumed that these will not be used
     * in coordinate names, element names, etc.
     */
    static public boolean isNameChar( char c, boolean acceptUnswizzler )
    {
        // '%' counts as a name character only when acceptUnswizzler is set; otherwise this matches
        // the one-argument isNameChar.
        if (acceptUnswizzler && c == '%') return true;

        // Accepts ASCII letters, digits and "-_.:", plus Latin-1 letters except 0xD7 and 0xF7 (the
        // multiplication and division signs). Every char above 0xFF is accepted without further
        // checks, surrogates included.
        if ( ( c >= 'A' && c <= 'Z' ) ||
             ( c >= 'a' && c <= 'z' ) ||
             ( c >= '0' && c <= '9' ) ||
               c == '-' ||  c == '_' || c == '.' || c == ':' ||
             ( c >= 0xC0 && c <= 0xD6 ) ||
             ( c >= 0xD8 && c <= 0xF6 ) ||
             ( c >= 0xF8 && c <= 0xFF ) ||
             ( c > 0xFF ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Extracts from a string a set of XML names beginning with a
     * specified start character e.g. '$'. The trailing end of each name
     * is determined as the first character that is not a valid XML name
     * character.
     *
     * Note: characters used only as separators, delimiters, etc in pseudo-tag
     * contexts are counted as XML name chars for this purpose, i.e. it is
     * assumed that these will not be used in coordinate names, element names,
     * etc.
     */
    static public Vector extractNames( String s, char startChar,
                                       boolean acceptUnswizzler )
    {
        int index, endIndex;
        Vector names = new Vector();

        // For example, "$a + $b.c" with '$' yields "a" and "b.c". A start character followed by a
        // non-name character yields an empty string, so "$ x" gives "".
        index = s.indexOf( startChar, 0 );

        while ( index >= 0 )
        {
            // skip to end of current name
            endIndex = index + 1;

            while ( ( endIndex < s.length() ) &&
                    isNameChar( s.charAt( endIndex ), acceptUnswizzler ) )
            {
                endIndex++;
            }

            names.addElement( s.substring( index + 1, endIndex ) );
            // The search resumes at the character that ended the name, so "$a$b" gives "a" and
            // "b".
            index = s.indexOf( startChar, endIndex );
        }

        return names;
    }

    /**
     * Extracts the name of an element or attribute in a string beginning
     * at position <code>index</code>.
     *
     * @return The name or <code>null</code> if no valid name was
     *   found at the specified location
     */
    static public String extractName( String s, int index )
    {
        return extractName( s, index, false );
    }

    /**
     * Extracts the name of an element or attribute in a string beginning
     * at position <code>index</code>.
     *
     * @param acceptUnswizzler If <code>true</code>, accepts
     *   % as a merge delimiter
     *
     * @return The name or <code>null</code> if no valid name was
     *   found at the specified location
     */
    static public String extractName( String s, int index,
                                      boolean acceptUnswizzler )
    {
        int head, tail;
        int sLen = s.length();
        char c;

        if ( index >= sLen || index < 0 ) {
            return null;
        }

        // scan to the end of the name
        head = index;
        // head ends one past the last name character at or after index.
        while ( head < sLen ) {
            if ( !isNameChar( s.charAt(head), acceptUnswizzler ) ) {
                break;
            }
            head++;
        }

        // scan back across any entity refs to the start of the name
        tail = index;
        // Walks left while characters are name characters, and keeps a single '&' or '%' just
        // before the run. For example, "a &foo; b" with index 4 gives "&foo". With
        // acceptUnswizzler set, '%' is already a name character and the walk continues past it.
        while ( tail >= 0 ) {
            c = s.charAt(tail);
            if ( isNameChar( c, acceptUnswizzler ) ) {
                tail--;
            }
            else {
                if ( c == '&' || c == '%' ) {
                    tail--; // include leading delimiter
                }
                break;
            }
        }
        // tail now points at the first character that is kept.
        tail++;

        // This happens when the character at index is not a name character; a lone '&' at index
        // also yields null.
        if ( tail >= head ) {
            return null;
        }

        return s.substring( tail, head );
    }

    /**
     * Extracts a single name value pair, from a string s starting at
     * position <code>start</code>
     *
     * @param acceptUnswizzler If <code>true</code>, accepts % as a name
     *   character
     *
     * @return Position in string immediately following end of name value
     *   pair. Result is an array of two Strings containing
     *   the name and value.
     */
    static public int parseNameValuePair( String s, int startIndex, String[] results,
                                          boolean acceptUnswizzler )
        throws StringIndexOutOfBoundsException
    {
        int nameEnd, valueEnd;

        // extract the name part
        startIndex = skipWhite(s, startIndex);
        // The name may be empty, so "='x'" gives the name "".
        nameEnd = startIndex;
        while ( nameEnd < s.length() &&
                isNameChar( s.charAt(nameEnd), acceptUnswizzler ) )
        {
            nameEnd++;
        }
        // results must have at least two slots; results[0] is written here and results[1] below.
        results[0] = s.substring( startIndex, nameEnd );

        // extract the value part
        startIndex = skipWhite(s, nameEnd);
        // A missing '=' throws. If the string ends here, charAt itself throws
        // StringIndexOutOfBoundsException, so every malformed case surfaces as that one exception
        // type.
        if ( s.charAt( startIndex++ ) != '=' )
        {
            throw new StringIndexOutOfBoundsException();
        }

        startIndex = skipWhite(s, startIndex);
        // The value must be quoted with ' or ". Only the matching quote ends it, so the other kind
        // may appear inside.
        char quoteChar = s.charAt( startIndex );
        if ( quoteChar != '\'' && quoteChar != '\"' )
        {
            throw new StringIndexOutOfBoundsException();
        }
        startIndex++;

        valueEnd = startIndex;

        // An unterminated value runs to the end of the string.
        while ( valueEnd < s.length() && s.charAt(valueEnd) != quoteChar )
        {
            valueEnd++;
        }
        // Single-quote unescaping is applied whichever quote delimited the value.
        results[1] = StringUtilities.unescapeSingleQuotes(
                                         s.substring(startIndex, valueEnd) );
        // Skips the closing quote and any trailing whitespace, so the next pair starts at the
        // returned index.
        startIndex = valueEnd + 1;
        startIndex = skipWhite(s, startIndex);

        return startIndex;
    }

    /**
     * Extracts an enumeration of name-value pairs from a string
     *
     * @throw StringIndexOutOfBoundsException If an error occurs parsing the string
     */
    static public Hashtable getNameValuePairs( String s )
        throws StringIndexOutOfBoundsException
    {
        return getNameValuePairs(s, false);
    }

    /**
     * Extracts an enumeration of name-value pairs from a string
     *
     * @throw StringIndexOutOfBoundsException If an error occurs parsing the string
     */
    static public Hashtable getNameValuePairs( String s,
                                               boolean acceptUnswizzler )
        throws StringIndexOutOfBoundsException
    {
        Hashtable result     = new Hashtable();
        String[]  pair       = new String[2];
        int       startIndex = 0;

        // Each call consumes at least the '=' and the opening quote, so the index always advances.
        // An empty string yields an empty table.
        while ( startIndex < s.length() )
        {
             startIndex = parseNameValuePair( s, startIndex, pair,
                                              acceptUnswizzler );
             // A repeated name overwrites the earlier value.
             result.put( pair[0], pair[1] );
        }

        return result;
    }

    /**
     * Returns an array containing all the entity references of the form
     * "&refname;" which occur in a given string.
     */
    static public String[] getEntityRefs( String s )
    {
        int          currentPos  = -1;
        char         ch;
        Vector       refs        = new Vector();

        for ( int i = 0; i < s.length(); i++ )
        {
            ch = s.charAt(i);

            // currentPos >= 0 means an '&' has been seen and its ';' has not.
            if ( currentPos >= 0 )
            {
                // looking for end of name
                if ( ch == ';' )
                {
                    // For example, "x&a;y&b;" gives "a" and "b". A second '&' before the ';' is
                    // kept in the name, so "&&a;" gives "&a". An '&' with no later ';' is dropped.
                    refs.addElement( s.substring( currentPos, i ) );
                    currentPos = -1;
                }
            }
            else
            {
                // looking for start of name
                if ( ch == '&' )
                {
                    currentPos = i + 1;
                }
            }
        }

        String[] retval = new String[ refs.size() ];
        refs.copyInto(retval);
        return retval;
    }

    /**
     * Returns a string containing entity definitions for a set of supplied
     * entities.
     *
     * @param names Names of the entities to be defined; must be valid
     *  XML Name tokens without leading & or trailing ;
     */
    static public String makeStubEntities( String[] names )
    {
        StringBuffer buf = new StringBuffer();

        for ( int i = 0; i < names.length; i++ )
        {
            // Each name gets empty replacement text, and declarations are concatenated without
            // separators.
            buf.append("<!ENTITY ");
            buf.append(names[i]);
            buf.append(" ''>");
        }

        return buf.toString();
    }

    /**
     * Returns a string constructed from the given attribute name and
     * attribute
     * value. The value is escaped using the specified quote character ( which
     * should be either the apostrophe or double quote character).
     *
     * @param quoteChar Either &apos; or &quot;
     */
    static public String asAttribute( String name, String value, char quoteChar )
    {
        // Spaces surround the '=', giving for example "a = " followed by the quoted value.
        return name + " = " + quoted( value, quoteChar );
    }

    /**
     * Returns a string representation of a set of name-value pairs as would
     * appear within a element start tag e.g.<BR>
     * <P>
     *      a=&quot;123&quot; b=&quot;456&quot; ...
     * </P> Each name and value is escaped as required and surrounded with the
     * specified quote character ( which should be either the apostrophe or
     * double quote character).
     *
     * @param attributes Hashtable of name-value pairs ( keys and values as
     *                   Strings )
     *
     * @param quoteChar Either &apos; or &quot;
     */
    static public String asAttributes( Hashtable attributes, char quoteChar )
    {
        StringBuffer buf = new StringBuffer();
        String       name;

        // Attribute order follows the Hashtable's enumeration, not insertion order.
        for ( Enumeration ne = attributes.keys(); ne.hasMoreElements(); )
        {
            name = (String) ne.nextElement();
            buf.append( asAttribute( name, (String) attributes.get(name),
                        quoteChar ) );
            // Separators go only between attributes, so there is no trailing space.
            if ( ne.hasMoreElements() )
            {
                buf.append(' ');
            }
        }

        return buf.toString();
    }

    /**
     * Returns a string constructed from the given attribute name and
     * attribute value. The value is escaped using single quote characters.
     */
    static public String asAttribute( String name, String value )
    {
        return asAttribute( name, value, '\'' );
    }

    /**
     * Returns a string representation of a set of name-value pairs as would
     * appear within a element start tag e.g.<BR>
     * <P>
     *      a=&apos;123&apos; b=&apos;456&apos; ...
     * </P> Each name and value is escaped as required and surrounded with
     * apostrophes.
     *
     * @param attributes Hashtable of name-value pairs ( keys and values as
     *                   Strings )
     */
    static public String asAttributes( Hashtable attributes )
    {
        return asAttributes( attributes,
                             '\'' );
    }

    /**
     * Extracts the (XML namespace) prefix part, if any, of an XML qualified
     * name
     */
    static public String getNamePrefix( String qname )
    {
        // Returns "" rather than null when there is no prefix: "a:b" gives "a" and "b" gives "".
        int p = qname.indexOf(':');
        if ( p == -1 )
            return "";
        return qname.substring(0,p);
    }

    /**
     * Returns the unqualified name component of an XML qualified name
     */
    static public String getUnqualifiedName( String qname )
    {
        if ( qname == null )
        {
            return null;
        }

        // With no colon, indexOf gives -1, so the whole name is returned; "a:b" gives "b".
        return qname.substring( qname.indexOf(":") + 1 );
    }

    /**
     * Constructs a qualified name from its prefix and unqualified parts
     * e.g. "a" and "b" is turned into "a:b"
     */
    static public String makeQualifiedName( String prefix, String localname )
    {
        // A null or empty prefix yields the bare local name with no colon.
        if ( isNullOrEmpty(prefix) )
            return localname;

        return prefix + ':' + localname;
    }

    /**
     * True when s starts with '@'; the empty string is not an attribute token.
     */
    static public boolean isAttrPathToken( String s )
    {
        if ( s.length() > 0 && s.charAt(0) == '@' )
            return true;
        return false;
    }

    static public boolean isTextPathToken( String s )
    {
        return "#text".equals(s);
    }

    /**
     * Returns the subpath giving the first step in a given coordinate path
     * e.g. "a/b/c" returns "a". If the path is empty or has no separators
     * then the whole path is returned e.g. "a" returns "a".
     */
    static public String headTokenOf( String path )
    {
        int p = path.indexOf('/');
        if ( p == -1 )
            return path;
        return path.substring(0,p);
    }

    /**
     * Returns the rest of a given coordinate path after the first step
     * e.g. "a/b/c" returns "b/c". If the path has only one step
     * then an empty string is returned e.g. "a" returns "".
     */
    static public String tailPathOf( String path )
    {
        int p = path.indexOf('/');
        if ( p == -1 )
            return "";
        return path.substring(p+1);
    }

    /**
     * Returns true iff the two given strings contain matching namespace URIs.
     * Null strings are treated as equal to empty strings.
     */
    static public boolean expandedNamesMatch( String a, String b )
    {
        // Null and "" are treated alike, so null matches "".
        if ( isNullOrEmpty(a) && isNullOrEmpty(b) )
        {
            return true;
        }

        // Reached only when at least one side is non-empty, so a null here cannot equal the other
        // side.
        if ( a==null || b == null )
        {
            return false;
        }

        // the "x-schema:" prefix is ignored when comparing

        if ( a.startsWith("x-schema:") )
        {
            // 9 is the length of "x-schema:", so "x-schema:urn:a" matches "urn:a".
            a = a.substring(9);
        }
        if ( b.startsWith("x-schema:") )
        {
            b = b.substring(9);
        }

        return a.equals(b);
    }

    /**
     * @return An expanded name formed from a namespace URI and a local name
     */
    static public String makeExpandedName( String namespace, String name )
    {
        // A null namespace yields the bare name, which getExpandedNameNamespace reports as having
        // no namespace. An empty namespace gives "^name", whose namespace reads back as "".
        if ( namespace == null ) return name;
        return namespace + EXPANDED_NAME_SEPARATOR + name;
    }

    /**
     * The expanded name separator char
     */
    protected static final String EXPANDED_NAME_SEPARATOR = "^";

    /**
     * @return The namespace part of an expanded name, or null if the expanded
     *         name has no associated namespace.
     */
    static public String getExpandedNameNamespace( String name )
    {
        // Splits at the last '^', so "urn:a^b" gives the namespace "urn:a" and the local name "b";
        // a '^' inside the namespace stays with it.
        int p = name.lastIndexOf(EXPANDED_NAME_SEPARATOR);
        if ( p < 0 ) return null;
        return name.substring(0,p);
    }

    /**
     * @return The local name part of an expanded name
     */
    static public String getExpandedNameLocalName( String name )
    {
        int p = name.lastIndexOf(EXPANDED_NAME_SEPARATOR);
        if ( p < 0 ) return name;
        else return name.substring(p+EXPANDED_NAME_SEPARATOR.length());
    }

    /**
     *
     * @return A string suitable for use as an XML attribute name denoting a
     *  namespace declaration with its prefix as that prefix
     */
    static public String xmlns( String prefix )
    {
        if ( StringUtilities.isNullOrEmpty(prefix) )
        {
            return "xmlns";
        }
        else
        {
            return "xmlns:" + prefix;
        }
    }

    /**
     * Returns <code>true</code> iff a specified character is allowed
     * as part of an XML <em>Name</em> or <em>NmToken</em>
     * object.
     */
    static public boolean isNameChar( char c )
    {
        // The same test as isNameChar(char, boolean) with acceptUnswizzler false.
        if ( ( c >= 'A' && c <= 'Z' ) ||
             ( c >= 'a' && c <= 'z' ) ||
             ( c >= '0' && c <= '9' ) ||
               c == '-' || c == '_' || c == '.' || c == ':' ||
             ( c >= 0xC0 && c <= 0xD6 ) ||
             ( c >= 0xD8 && c <= 0xF6 ) ||
             ( c >= 0xF8 && c <= 0xFF ) ||
             ( c > 0xFF ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Return true iff pubid is a PubId according to XML rules
     * PubID = '"' PubIDChar* '"' | "'" (PubIDChar - "'")* "'"
     */
    public static boolean isPubId(  String pubid )
    {
        for ( int i = 0, len = pubid.length(); i < len; i++ ) 
            if ( !isPubIDChar( pubid.charAt(i) ) )
                return false;
        return true;
    }
    
    /**
     * Return true iff c is a PubIdChar according to XML rules
     */
    public static boolean isPubIDChar(  char c )
    {   // 0x20 | 0x09 | 0x20 | 0x0D
        // a-zA-Z0-9
        // -'()+,./:=?;!*#@$_%
        return true;    // Hack
    }

    /**
     * Return true iff c is a NameStartChar according to XML rules
     */
    public static boolean isNameStartChar( char c )
    {                   
        // Like isNameChar, except that digits, '-' and '.' cannot start a name.
        if ( ( c >= 'A' && c <= 'Z' ) ||
             ( c >= 'a' && c <= 'z' ) ||
               c == '_' || c == ':' ||
             ( c >= 0xC0 && c <= 0xD6 ) ||
             ( c >= 0xD8 && c <= 0xF6 ) ||
             ( c >= 0xF8 && c <= 0xFF ) ||
             ( c > 0xFF ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }    
    
    /**
     * Returns <code>true</code> iff c is one of the characters '*', '+' or '?'
     */
    static public boolean isOccurrenceChar( char c )
    {
        if ( c != '?' && c != '+' && c != '*' )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns <code>true</code> iff c is one of the characters 0..9
     */
    static public boolean isDigitChar( char c )
    {
        if ( c  >= '0' && c <= '9' )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns <code>true</code> iff c is one of the characters
     * ' ', '\t', '\r', '\n'
     */
    static public boolean isWhiteChar( char c )
    {
        if ( c  != ' ' && c != '\t' && c != '\r' && c != '\n' )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    static public boolean isConnectorChar( char c )
    {
        if ( c  == ',' || c == '|' || c == '&' )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true iff the String contains only white chars.
     */
    static public boolean isWhiteString( String s )
    {
        for ( int i = 0; i < s.length(); i++ )
        {
            if ( ! isWhiteChar(s.charAt(i)) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true iff the String is a string conforming to the XML naming
     * convention in regards to NCNames.
     * @param s String which is a possible NCName
     * @return true if s conforms to the NCName naming scheme
     */
    static public boolean isNCName(String s) {
        // The first character is checked separately because it must be '_' or a letter; the loop
        // below covers the rest and stops before index 0.
        if (s.length()==0) return false;
        char c = s.charAt(0);
        if (c!='_' && ! DtdCharacters.isLetter(c))
            return false;
        for(int i = s.length()-1 ; i > 0 ; i--) {
            c = s.charAt(i);
            // A colon anywhere after the first character rejects the NCName.
            if ( c == ':' || ! DtdCharacters.isNameChar(c))
                return false;
        }
        return true;
    }

    /**
     * Returns true iff the String is a string conforming to the XML naming
     * convention in regards to NMTokens.
     * @param s String which is a possible NMToken
     * @return true if s conforms to the NMToken rules
     */
    static public boolean isNMToken(String s) {
        for(int i = s.length()-1 ; i >= 0 ; i--)
            if (! DtdCharacters.isNameChar(s.charAt(i)))
                return false;
        return true;
    }

    /**
     * Returns true iff the String is a string conforming to the XML naming
     * convention in regards to Qnames.
     * @param s String which is a possible Qname
     * @return true if s conforms to the Qname naming scheme
     */
    static public boolean isQName(String s) {
        int i = s.indexOf(':');
        // Rejects a trailing colon and more than one colon. The empty string also fails here,
        // because indexOf then returns -1 and length()-1 is -1.
        if (i == s.length()-1 || i != s.lastIndexOf(':'))
            return false;
        else if (i!=-1)
            if (! isNCName(s.substring(0,i))) return false;
        // With no colon, i+1 is 0, so the whole string must be an NCName; "a:b" checks "a" and "b"
        // separately.
        return isNCName(s.substring(i+1));
    }

    /**
     * Returns true iff the String is a string conforming to the XML naming
     * convention in regards to Names.
     * @param s String which is a possible Name
     * @return true if s conforms to the Name naming scheme
     */
    static public boolean isName(String s) {
        if (s.length()==0) return false;
        char c = s.charAt(0);
        // Unlike an NCName, a Name may start with ':'.
        if (c!='_' && ! DtdCharacters.isLetter(c) && c != ':')
            return false;
        for(int i = s.length()-1 ; i > 0 ; i--) {
            c = s.charAt(i);
            if (! DtdCharacters.isNameChar(c))
                return false;
        }
        return true;
    }


    /**
     * Returns a String that is filtered to contain only unicode name parts.
     * All parts not containing unicode letters, digits, NameChars, or dashes, have
     * been removed.
     * @param input A input String that may be possibly dirty
     * @return A String that is clean (no filtered part) or a new String which has
     * all the filtered out elements remoed
     */

     static public String filterNonNamecharParts(String input)
     {
        // inKeptPart is true while inside a kept run, and start marks where that run began.
        // Starting with true and 0 lets a string made entirely of kept characters be returned as
        // the same instance.
        boolean inKeptPart = true;
        int start = 0;
        StringBuffer buf = null;
        char[] inChars = null;
        for(int i = 0; i < input.length(); i++)
        {
            char c = input.charAt(i);
            // Kept characters are '-', '.' and Unicode identifier parts; everything else is
            // removed. For example, "ab cd!" gives "abcd".
            if(('-' == c) || ('.' == c) || (Character.isUnicodeIdentifierPart(c)))
            {
                // We are in a name part.
                if(!inKeptPart)
                {
                    // start of this part
                    inKeptPart = true;
                    start = i;
                }
            } else {
                // We are in a part to be filtered out
                if(inKeptPart)
                {
                    // we are shifting
                    inKeptPart = false;
                    // The buffer and the char copy are made only when the first removed character
                    // is met.
                    if(buf==null) {
                        buf=new StringBuffer(input.length()-1);
                        inChars = input.toCharArray();
                    }
                    // Copies the kept run that just ended; when the string starts with a removed
                    // character, this run is empty.
                    buf.append(inChars,start,i-start);
                }
            }
        }
        // Input ending inside a kept run still needs that run copied, unless it started at 0,
        // which means nothing was removed (the empty string included). Input ending in a removed
        // run returns buf, so "ab!" gives "ab" and "!" gives "".
        if(inKeptPart)
        {
            // We have a string that has been cleaned,
            // So we now append the last couple characters
            // into out buffer to return
            if(start == 0)
            {
                // There was no filter need
                return input;
            } else
            {
                buf.append(inChars,start,inChars.length-start);
            }
        }
        return buf.toString();
    }

    public static String escapeAttChars(String noEntities)
        throws IllegalArgumentException
    {
        return escapeAttChars(noEntities, null);
    }
    
    /**
     * Escapes a string for use as an attribute value in double quotes. '<', '&' and '"' become
     * entity references, while '>' and the apostrophe are left as they are. Tab, line feed and
     * carriage return become character references so that attribute-value normalization does not
     * turn them into spaces. Any other control character below 0x20, or a surrogate that does not
     * form a valid pair, throws IllegalArgumentException. With an encoder, characters it cannot
     * encode become hexadecimal character references. The input itself is returned when nothing
     * needed replacing.
     */
    public static String escapeAttChars(String noEntities, CharsetEncoder encoder)
        throws IllegalArgumentException
    {   // escape '<' '&' '"'
        // reference the control characters: 0009, 000A and 000D
        StringBuffer result = null;
        String rep = null;
        char idtFriendlyBegin = 64;     // Characters neat for IDT
        char idtFriendlyEnd = 127;      // Characters neat for IDT
        
        int lastEsc = 0;
        int length = noEntities.length();
        
        boolean extraIndexInc = false; // when output surrogate pair
                
        for ( int i = 0; i < length; ++i )
        {
            char ch = noEntities.charAt(i);
            // Fast path. The range 64..127 ('@' through DEL) holds none of the characters escaped
            // here, since '"', '&', '<' and '>' are all below 64. Characters above 127 fall
            // through to the surrogate and encoder checks.
            if (ch >= idtFriendlyBegin && ch <= idtFriendlyEnd)
                continue;   // Nice human readable character for IDT
            
            if (ch < idtFriendlyBegin)
            {
                // Characters below 64 that are not listed here, such as space, digits and most
                // punctuation, leave rep null and are copied unchanged.
                switch (ch)
                {
                case 0x9:
                    rep = "&#x9;";
                    break;
                case 0xa:
                    rep = "&#xA;";
                    break;
                case 0xd:
                    rep = "&#xD;";
                    break;
                case '&':
                    rep = "&amp;";
                    break;
                case '<':
                    rep = "&lt;";
                    break;
                case '"':
                    rep = "&quot;";
                    break;
                case 0xb: case 0xc:
                case 0xe: case 0xf:
                case 0x10: case 0x11: case 0x12: case 0x13:
                case 0x14: case 0x15: case 0x16: case 0x17:
                case 0x18: case 0x19: case 0x1a: case 0x1b:
                case 0x1c: case 0x1d: case 0x1e: case 0x1f:
                case 0x0:  case 0x1:  case 0x2:  case 0x3:
                case 0x4:  case 0x5:  case 0x6:  case 0x7:
                case 0x8: 
                    throwInvalidChar(ch);
                }
            }
            else if (isSurrogate(ch))
            {   // Supplementary characters are represented by a pair of
                // characters within range of the high and low surrogate
                // ranges.  The high surrogate range is U+D800 to U+DBFF
                // and the low surrogate range is U+DC00 to U+DFFF.
                if (!isHighSurrogate(ch) ||         // High must be U+D800...U+DBFF
                    !(i<length-1) ||                // Low must follow in the string
                    !isLowSurrogate(noEntities.charAt(i+1)))	// Low must be U+DC00...U+DFFF
                {
                    // Covers a lone low surrogate, a high surrogate at the end of the string, and
                    // a high surrogate followed by anything other than a low surrogate.
                    throwInvalidChar(ch);
                }

                if (encoder != null)
                {   // Fragment with surrogate
                    char low = noEntities.charAt(i+1);
                    char[] beforeReplace = new char[] { ch, low };
    	            // CharsetEncoder.canEncode throws IllegalStateException while an encoding
    	            // operation is in progress, so the encoder is reset before every query.
    	            encoder.reset();
    	            if (!encoder.canEncode(new String(beforeReplace)))
    	            {   // the specified encoding is incapable of encoding the given char.
    	                int supplementaryChar = toCodePoint(ch, low );
                        rep = "&#x" + toHexString(supplementaryChar) + ";";
    	            }
    	        }
    	        
    	        // An unreplaced pair is kept by skipping its low half here. Otherwise the next
    	        // iteration would see that low half alone and reject it as unpaired. A replaced
    	        // pair has its low half skipped after the substitution below instead, so lastEsc
    	        // moves past both halves.
    	        if (rep != null)
    	            extraIndexInc = true;
    	        else
    	            i++;    // Actually eat the next char
            }
            else 
            {
                if (encoder != null)
                {   // Single char
    	            encoder.reset();
    	            if (!encoder.canEncode(ch))
                        rep = "&#x" + toHexString(ch) + ";";
    	        }
    	    }
    	    
            if (rep != null)
            {   // Do substitution
                // The buffer is created only on the first substitution, so strings that need no
                // escapes cost no copy.
                if (result == null)
                {
                    result = new StringBuffer(length + rep.length());
                }
                
                // lastEsc is the start of the run not yet copied; that run goes out verbatim
                // before the replacement.
                result.append( noEntities.substring(lastEsc, i) );
                result.append( rep );
                rep = null; // reset
	            if (extraIndexInc)
	            {
	                extraIndexInc = false;
	                i++;
	            }
                // Copying resumes after the replaced character, or after both halves of a replaced
                // pair.
                lastEsc = i+1;
            }
        }
        
        // A null result means no character was replaced.
        if (result == null)
        {
            return noEntities;
        }
        
        if ( lastEsc < noEntities.length() )
        {
            result.append( noEntities.substring(lastEsc) );
        }
        
        return result.toString();
    }
    
    /**
     * Always throws, so the escape methods produce no replacement for the offending character.
     */
    private static void throwInvalidChar(char ch)
    {
        throw new IllegalArgumentException("Char 0x" + toHexString(ch) +
            " cannot be used in XML");
    }

    /////////////////////////////////////////////////////////
    // element value escaping
    
    public static String escapeElementChars(String noEntities)
        throws IllegalArgumentException
    {
        return escapeElementChars(noEntities, null);
    }
    
    /**
     * Escapes a string for element content. '<', '&' and '>' become entity references, and
     * carriage return becomes "&#xD;" so it survives line-end normalization. Tab and line feed are
     * kept. Other control characters below 0x20 and unpaired surrogates throw
     * IllegalArgumentException. Encoder handling, and returning the unchanged input, work as in
     * escapeAttChars.
     */
    public static String escapeElementChars(String noEntities, CharsetEncoder encoder)
        throws IllegalArgumentException
    {   // escape '<' '&' '>'
        // reference the control character 000D
        char idtFriendlyBegin = 64;     // Characters neat for IDT
        char idtFriendlyEnd = 127;      // Characters neat for IDT
        StringBuffer result = null;
        String rep = null;
        int lastEsc = 0;
        int length = noEntities.length();
        
        boolean extraIndexInc = false; // when output surrogate pair

        for ( int i = 0; i < length; ++i )
        {
            char ch = noEntities.charAt(i);
            if (ch >= idtFriendlyBegin && ch <= idtFriendlyEnd)
                continue;   // Nice human readable character for IDT
            
            if (ch < idtFriendlyBegin)
            {
                switch (ch)
                {
                case 0xd:
                    rep = "&#xD;";
                    break;
                case '&':
                    rep = "&amp;";
                    break;
                case '>':
                    rep = "&gt;";
                    break;
                case '<':
                    rep = "&lt;";
                    break;
                case 0xb: case 0xc:
                case 0xe: case 0xf:
                case 0x10: case 0x11: case 0x12: case 0x13:
                case 0x14: case 0x15: case 0x16: case 0x17:
                case 0x18: case 0x19: case 0x1a: case 0x1b:
                case 0x1c: case 0x1d: case 0x1e: case 0x1f:
                case 0x0:  case 0x1:  case 0x2:  case 0x3:
                case 0x4:  case 0x5:  case 0x6:  case 0x7:
                case 0x8: 
                    throwInvalidChar(ch);
                }
            } 
            else if (isSurrogate(ch))
            {   // Supplementary characters are represented by a pair of characters 
                // within range of the high and low surrogate ranges.  The high surrogate range is U+D800
                // to U+DBFF and the low surrogate range is U+DC00 to U+DFFF. 
                if (!isHighSurrogate(ch) ||         // High must be U+D800...U+DBFF
                    !(i+1 < length) ||            // Low must follow in the string
                    !isLowSurrogate(noEntities.charAt(i+1)))	// Low must be U+DC00...U+DFFF
                {
                    throwInvalidChar(ch);
                }

                if (encoder != null)
                {   // Fragment with surrogate
                    char low = noEntities.charAt(i+1);
	                char[] beforeReplace = new char[] { ch, low };
	                encoder.reset();
	                if (!encoder.canEncode(new String(beforeReplace)))
	                {   // the specified encoding is incapable of encoding the given char.
	                    int supplementaryChar = toCodePoint( ch, low );
	                    rep = "&#x" + toHexString( supplementaryChar) + ";";
	                }
                }

                if (rep != null)
	                extraIndexInc = true;
	            else
		            i++;    // Actually eat the next char
	        }
	        else
	        {
	            if (encoder != null)
	            {   // Single char
	                encoder.reset();
                    if (!encoder.canEncode(ch))
	                    rep = "&#x" + toHexString(ch) + ";";
	            }
	        }
            
            if (rep != null)
            {   // Do substitution
                if (result == null)
                {
                    result = new StringBuffer(length + rep.length());
                }
                
                result.append( noEntities.substring(lastEsc, i) );
                result.append( rep );
                rep = null; // reset
                if (extraIndexInc)
                {
                    extraIndexInc = false;
                    i++;
                }
                lastEsc = i+1;
            }
        }
        
        if (result == null)
        {
            return noEntities;
        }
        
        if ( lastEsc < length )
        {
            result.append( noEntities.substring(lastEsc) );
        }
        
        return result.toString();
    }
    
    /////////////////////////////////////////////////////////
    // element value escaping
    
    public static void writeEscaped(String noEntities, Writer out) 
        throws IOException
    {
        writeEscaped(noEntities, out, null);
    }

    /**
     * Applies the same escaping as escapeElementChars but writes straight to out and never throws
     * for bad characters. Control characters below 0x20 other than tab, line feed and carriage
     * return, and unpaired surrogates, are written as a processing instruction named by TIBCO_CHAR
     * that carries the hex value; for example, 0x1F becomes "<?tibco-char 1F?>".
     */
    public static void writeEscaped(String noEntities, Writer out, CharsetEncoder encoder)
    throws IOException
    {   // escape '<' '&' '>'
        // reference the control character 000D; other invalid control
        // characters are written as processing instructions
        char idtFriendlyBegin = 64;     // Characters neat for IDT
        char idtFriendlyEnd = 127;      // Characters neat for IDT
        String rep = null;
        int lastEsc = 0;

        boolean extraIndexInc = false; // when output surrogate pair

        int length = noEntities.length();
        for ( int i = 0; i < length; ++i )
        {
            char ch = noEntities.charAt(i);
            if (ch >= idtFriendlyBegin && ch <= idtFriendlyEnd)
            continue;   // Nice human readable character for IDT
            
            if (ch < idtFriendlyBegin)
            {
                switch (ch)
                {
                case 0xd:
                    rep = "&#xD;";
                    break;
                case '&':
                    rep = "&amp;";
                    break;
                case '>':
                    rep = "&gt;";
                    break;
                case '<':
                    rep = "&lt;";
                    break;
                case 0xb: case 0xc:
                case 0xe: case 0xf:
                case 0x10: case 0x11: case 0x12: case 0x13:
                case 0x14: case 0x15: case 0x16: case 0x17:
                case 0x18: case 0x19: case 0x1a: case 0x1b:
                case 0x1c: case 0x1d: case 0x1e: case 0x1f:
                case 0x0:  case 0x1:  case 0x2:  case 0x3:
                case 0x4:  case 0x5:  case 0x6:  case 0x7:
                case 0x8: 
                    rep = "<?" + TIBCO_CHAR + " " + toHexString(ch)+ "?>";
                    break;
                }
            } 
            else if (isSurrogate(ch))
            {   // Supplementary characters are represented by a pair of characters 
                // within range of the high and low surrogate ranges.  The high surrogate range is U+D800
                // to U+DBFF and the low surrogate range is U+DC00 to U+DFFF. 
                if (!isHighSurrogate(ch) || // High must be U+D800...U+DBFF
                    !(i+1 < length) ||      // Low must follow in the string
                    !isLowSurrogate(noEntities.charAt(i+1)))	// Low must be U+DC00...U+DFFF
                {
                    // A lone low surrogate also lands here, since it fails the high-surrogate
                    // test; 0xDC00 becomes "<?tibco-char DC00?>".
                    rep = "<?" + TIBCO_CHAR + " " + toHexString(ch) + "?>";
                }
                else
                {
                    if (encoder != null)
                    {   // Fragment with surrogate
                        char low = noEntities.charAt(i+1);
	                    char[] beforeReplace = new char[] { ch, low };
	                    encoder.reset();
                        if (!encoder.canEncode(new String(beforeReplace)))
                        {   // the specified encoding is incapable of encoding the given char.
                            int supplementaryChar = toCodePoint(ch, low );
                            rep = "&#x" + toHexString(supplementaryChar) + ";";
                        }
                    }

                    if (rep == null)
                        i++;    // Actually eat the next char
                    else
                        extraIndexInc = true;
                }
                
            }
            else 
            {
                if (encoder != null)
                {   // Single char
	                encoder.reset();
	                if (!encoder.canEncode(ch))
	                    rep = "&#x" + toHexString(ch) + ";";
    	        }
            }
            
            if (rep != null)
            {   // Do substitution
                // Writes the pending unescaped run directly from the string before the
                // replacement.
                out.write(noEntities, lastEsc, i-lastEsc);
                out.write(rep);
                rep = null; // reset
                if (extraIndexInc)
                {
                    extraIndexInc = false;
                    i++;
                }
                lastEsc = i+1;
            }
        }
        
        // Writes whatever follows the last replacement. When nothing was replaced, this writes the
        // whole string in one call.
        int offset = length - lastEsc;
        if ( offset != 0 )
            out.write(noEntities, lastEsc, offset);
    }
    
    /**
     * Single (Java) char
     * @param ch
     * @return is surrogate?
     */
    private static boolean isSurrogate(char ch)
    {
        // Covers both halves of a pair; isHighSurrogate and isLowSurrogate split this range at
        // 0xDC00.
        return '\uD800' <= ch && ch <= '\uDFFF'; 
    }

    private static boolean isLowSurrogate(char ch)
    {
        return '\uDC00' <= ch && ch <= '\uDFFF'; 
    }

    private static boolean isHighSurrogate(char ch)
    {
        return '\uD800' <= ch && ch < '\uDC00'; 
    }

    private static int toCodePoint( char high, char low) 
    {
        // Combines a UTF-16 pair into one code point: ten bits from each half, plus 0x10000. For
        // example, high 0xD83D and low 0xDE00 give (0x3D << 10) + 0x200 + 0x10000 = 0x1F600.
        return 
            ((high - 0xD800) << 10) + 
            (low - 0xDC00) + 0x10000;
    }
    
    /**
     * Renders val as uppercase hex with no leading zeros; for example, 255 gives "FF" and 0x9
     * gives "9". The shift is unsigned, so a negative value stops after eight digits.
     */
    public static String toHexString(int val)
    {
        // Digits are filled from the right end, so the result is the slice from ci to the end.
        char[] result = new char[32]; // Big enough to hold all hex values
        int ci = 32;
                
        // A do-while, so that zero still produces the single digit "0".
        do 
        {
            result[--ci] = HEX_DIGITS[val & 0xF];
        } while ((val >>>= 4) != 0);
            
        return new String(result, ci, 32-ci);
    }
    
}
