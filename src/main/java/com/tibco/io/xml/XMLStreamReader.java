package com.tibco.io.xml;

import com.tibco.io.EmptyInputStream;
import com.tibco.io.ReusableInputStreamSource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * XMLStreamReader is a Reader subclass designed for reading XML streams.  Streams
 * are often characterized by a byte order encoding or an encoding declared 
 * explicitly in the xml header.  To determine what encoding stream has, we
 * look at the first bytes for the byte order mark.  If there is no BOM, and
 * the first four bytes are "<?" in UTF-16 (either byte order), then we know
 * that the rest of the stream is UTF-16.  
 * <p>
 * If a stream is designated as UTF-16, but has trouble identifying byte order,
 * then User must specify encoding explicitly.  
 * <p>
 * A special case occurs when the encoding is EBCDIC (IBM037), which has no BOM.
 * It is recognized by the first four bytes being "<?xm" in EBCDIC; otherwise
 * the XML header or the user must identify the stream as EBCDIC.
 * <p>
 * So the steps of discovering encoding are as follows:
 * <ol>
 *  <li> use the user-specified encoding, if available.
 *  <li> otherwise use the encoding given by the byte order mark.
 *  <li> otherwise use the encoding from the XML header value.
 *  <li> otherwise use the encoding guessed from the first bytes (UTF-16, EBCDIC).
 *  <li> otherwise default to UTF-8.
 * </ol> 
 * This process is done LAZILY.  That is, the stream is not decoded until someone
 * actually tries to read the stream or asks for its encoding.
 * <p>
 * Note on standard UTF-16 -- UTF-16 streams actually are *required* to have BOM's.
 * Streams without a BOM are actually not valid XML, and must use a more explicit
 * version of UTF-16, that is, UTF-16BE or UTF-16LE.
 */
public final class XMLStreamReader extends Reader 
{
    /**
     * Identifier for UTF-8 encoding.
     */
    public static final String UTF8 = "UTF-8";

    /**
     * Default encoding, UTF-8.
     */
    public static final String DEFAULT_ENCODING = UTF8;

    /**
     * Mapping of encodings from their XML encoding (which is identical
     * to their official IANA charset name) to their JDK encodings.
     * See getSupportedEncodings() for the ones available in a particular installation.
     * Each row of the following table uses the following format:
     * {"Name in encoding= field", "JDK simple name of encoding"},
     */
    private static final String[][] ENCODING_TABLE = {
                                                                  {"UTF-8",            "UTF8"},
                                                                  {"UTF-16",           "UTF-16"},
                                                                  {"UTF-16BE",         "UTF-16BE"}, 
                                                                  {"UTF-16LE",         "UTF-16LE"}, 
                                                                  {"US-ASCII",         "ASCII"},
                                                                  {"ISO-8859-1",       "ISO8859_1"},
                                                                  {"ISO-8859-2",       "ISO8859_2"}, 
                                                                  {"ISO-8859-3",       "ISO8859_3"}, 
                                                                  {"ISO-8859-4",       "ISO8859_4"}, 
                                                                  {"ISO-8859-5",       "ISO8859_5"},
                                                                  {"ISO-8859-6",       "ISO8859_6"}, 
                                                                  {"ISO-8859-7",       "ISO8859_7"}, 
                                                                  {"ISO-8859-8",       "ISO8859_8"}, 
                                                                  {"ISO-8859-9",       "ISO8859_9"}, 
                                                                  {"GB2312",           "GB2312"},
                                                                  {"windows-1250",     "Cp1250"},
                                                                  {"windows-1251",     "Cp1251"},
                                                                  {"windows-1252",     "Cp1252"},
                                                                  {"windows-1253",     "Cp1253"},
                                                                  {"windows-1254",     "Cp1254"},
                                                                  {"windows-1255",     "Cp1255"},
                                                                  {"windows-1256",     "Cp1256"},
                                                                  {"windows-1257",     "Cp1257"},
                                                                  {"windows-1258",     "Cp1258"},
                                                                  {"EUC-JP",           "EUC_JP"},
                                                                  {"EUC-KR",           "EUC_KR"},
                                                                  {"ISO-2022-CN",      "ISO2022CN"},
                                                                  {"ISO-2022-JP",      "ISO2022JP"},
                                                                  {"ISO-2022-KR",      "ISO2022KR"},
                                                                  {"KOI8-R",           "KOI8_R"},
                                                                  {"Shift_JIS",        "SJIS"},
                                                                  {"Big5",             "Big5"},
                                                                  {"Big5-HKSCS",       "Big5_HKSCS"},

                                                                  // ebcdic families
                                                                  { "IBM037",          "Cp037" },
                                                                  { "IBM273",          "Cp273" }, 
                                                                  { "IBM277",          "Cp277" }, 
                                                                  { "IBM278",          "Cp278" }, 
                                                                  { "IBM280",          "Cp280" }, 
                                                                  { "IBM284",          "Cp284" }, 
                                                                  { "IBM285",          "Cp285" }, 
                                                                  { "IBM297",          "Cp297" }, 
                                                                  { "IBM420",          "Cp420" },
                                                                  { "IBM424",          "Cp424" }, 
                                                                  { "IBM437",          "Cp437" },
                                                                  { "IBM500",          "Cp500" },
                                                                  { "Cp775",           "Cp775" },
                                                                  { "IBM-Thai",        "Cp838" },
                                                                  { "IBM850",          "Cp850" }, 
                                                                  { "IBM852",          "Cp852" }, 
                                                                  { "IBM855",          "Cp855" }, 
                                                                  { "IBM857",          "Cp857" },
                                                                  { "IBM860",          "Cp860" }, 
                                                                  { "IBM861",          "Cp861" }, 
                                                                  { "IBM862",          "Cp862" }, 
                                                                  { "IBM863",          "Cp863" }, 
                                                                  { "IBM864",          "Cp864" }, 
                                                                  { "IBM865",          "Cp865" }, 
                                                                  { "IBM866",          "Cp866" }, 
                                                                  { "IBM868",          "Cp868" }, 
                                                                  { "IBM869",          "Cp869" }, 
                                                                  { "IBM870",          "Cp870" }, 
                                                                  { "IBM871",          "Cp871" },
                                                                  { "IBM918",          "Cp918" }, 
                                                                  { "IBM1026",         "Cp1026" },
                                                                  { "IBM01140",        "Cp1140" },
                                                                  { "IBM01141",        "Cp1141" },
                                                                  { "IBM01142",        "Cp1142" },
                                                                  { "IBM01143",        "Cp1143" },
                                                                  { "IBM01144",        "Cp1144" },
                                                                  { "IBM01145",        "Cp1145" },
                                                                  { "IBM01146",        "Cp1146" },
                                                                  { "IBM01147",        "Cp1147" },
                                                                  { "IBM01148",        "Cp1148" },
                                                                  { "IBM01149",        "Cp1149" },

                                                                  // none standard
                                                                  {"EUC-JP-LINUX",     "EUC_JP_LINUX"},
                                                                  {"EUC-TW",           "EUC_TW"},
                                                                  {"GBK",              "GBK"},
                                                                  {"ISO-8859-13",      "ISO8859_13"},
                                                                  {"ISO-8859-15",      "ISO8859_15_FDIS"},
                                                                  {"JIS_X0201",        "JIS0201"},
                                                                  {"JIS_C6226-1983",   "JIS0208"},
                                                                  {"JIS_X0212-1990",   "JIS0212"},
                                                                  {"TIS-620",          "TIS620"},
    };

    /**
     * Filled once by getSupportedEncodings() under the class lock and null until the first call.
     */
    private static List supportedEncodings = null;

    static 
    {
        // fall back to the "8859_1" alias when "ISO8859_1" is not a known charset name
        try { "".getBytes("ISO8859_1"); } 
        catch (UnsupportedEncodingException ex) {
            ENCODING_TABLE[5][1] = "8859_1";
        }
    }

    /**
     * Create a stream supporting multiple reads.  This source must not be closed
     * until this object is closed.
     */
    public XMLStreamReader(ReusableInputStreamSource source)
    {
        if (source == null) throw new NullPointerException();
        this.source = source;
        // The stream is taken from the source only here. Decoding is deferred until the first read
        // or encoding query.
        this.bufferedStream = new BufferedInputStream(source.getStream());
    }              

    /**
     * Create a reader over a byte stream.  The encoding is detected from the
     * BOM, the first bytes or the XML header.
     */
    public XMLStreamReader(InputStream is) 
    {
        if (is == null) throw new NullPointerException();
        this.bufferedStream = new BufferedInputStream(is);
    }

    /**
     * Create a stream with a user-specified encoding.  Encoding must be from
     * the XML list of encodings.  The given encoding overrides any encoding
     * detected in the stream.
     */
    public XMLStreamReader(InputStream is, String encoding) 
    {
        if (is == null) throw new NullPointerException();
        // A null encoding means the same detection as the one-argument stream constructor, because
        // ensureInitialized only overrides when userEncoding is non-null.
        this.userEncoding = encoding;
        this.bufferedStream = new BufferedInputStream(is);
    }

    /**
     * Creates a new XMLStreamReader.  
     */
    public XMLStreamReader(Reader reader) 
    {
        if (reader == null) throw new NullPointerException();
        // Readers get no byte probing. Characters are already decoded, so a header encoding is
        // recorded but never changes how text is read.
        this.rawReader = reader;
    }

    /**
     * Tells whether this stream supports the mark() operation, which it does.
     */
    public boolean markSupported() 
    {
        // True because every read goes through the BufferedReader built in ensureInitialized.
        return(true);
    }

    /**
     * Marks the present position in the decoded character stream.
     */
    public void mark(int readAheadLimit) throws IOException
    {
        // Initializing first makes the mark apply to decoded characters, after any BOM has been
        // dropped.
        ensureInitialized();
        decodedReader.mark(readAheadLimit);
    }

    /**
     * Resets the stream to the most recent mark.
     */
    public void reset() throws IOException 
    {
        // Before initialization nothing has been read or marked, so reset does nothing.
        if (decodedReader != null)
            decodedReader.reset();
    }

    /**
     * Ensure that the stream is properly initialized and parsed, 
     * and that a proper reader has been established.
     */
    private void ensureInitialized() throws IOException
    {
        // already been initialized
        if (decodedReader != null) return;

        // BOM length in bytes: 2 for UTF-16, 3 for UTF-8. These bytes are skipped after each of
        // the two rewinds below.
        int skip = 0;

        // Reader version is easy, just read the encoding from the xml header if any.
        if (this.rawReader != null) {
            initFromCharacterReader();
            return;
        }            

        // Reached only after close(), which nulls both sources, so reading a closed reader throws
        // EOFException.
        if (this.bufferedStream == null) throw new EOFException();

        // Starting assumption. The byte guess, header, BOM and user encoding may overwrite it, in
        // rising priority.
        encoding = UTF8;
        bomEncoding = null;

        // The mark limit equals readByte's cap, so probing never reads past the mark and the
        // resets below stay valid.
        bufferedStream.mark(BOM_PROBE_LIMIT);

        try {                                                           
            // check first few bytes for byte order mark and indications of utf-16
            byte bite1 = readByte();
            byte bite2 = readByte();

            if (bite1 == (byte) 0xfe && bite2 == (byte) 0xff) {
                bomEncoding = "UTF-16BE";
                skip = 2;
            } else if (bite1 == (byte) 0xff && bite2 == (byte) 0xfe) {
                bomEncoding = "UTF-16LE";
                skip = 2;
            } else if (bite1 == (byte) 0xef && bite2 == (byte) 0xbb) {
                // If the third byte is not 0xBF there is no BOM. skip stays 0 and the encoding
                // stays UTF-8.
                if (readByte() == (byte) 0xbf) {
                    bomEncoding = "UTF-8";
                    skip = 3;
                }
            } else if (bite1 == 0 && bite2 == '<') {
                // The guess goes into encoding, not bomEncoding, so a readable header or a user
                // encoding still takes precedence.
                bite1 = readByte();
                bite2 = readByte();
                if (bite1 == 0 && bite2 == '?') {
                    encoding = "UTF-16BE";
                }
            } else if (bite1 == '<' && bite2 == 0) {
                bite1 = readByte();
                bite2 = readByte();
                if (bite1 == '?' && bite2 == 0) {
                    encoding = "UTF-16LE";
                }
            } else if (bite1 == 0x4C && bite2 == 0x6F) {
                // These four bytes are the EBCDIC "<?xm" signature described in the class comment.
                bite1 = readByte();
                bite2 = readByte();
                if (bite1 == (byte) 0xA7 && bite2 == (byte) 0x94) {
                    encoding = "IBM037";  // EBCDIC
                }
            }

            // restore the stream so that it starts at the position we were, 
            // skipping over the BOM if any
            bufferedStream.reset();

            for (int i = skip; i > 0; i--) {
                readByte();
            }

            // Header bytes are compared with ASCII characters, so a declaration is found only in
            // ASCII-compatible single-byte data. For a UTF-16 or EBCDIC guess it does not match,
            // and the guess stays.
            readXmlDeclaration();
        } catch (EOFException ex) {
            // The finally block still runs after this return, so a decoder is built even for an
            // empty or very short stream.
            return;
        } finally {
            // Rewind again because readXmlDeclaration consumed the header. The decoder must see
            // the declaration text itself, with only the BOM removed.
            bufferedStream.reset();
            // A negative read-ahead limit means the stream need not keep bytes for this mark while
            // decoding proceeds.
            bufferedStream.mark(-1);

            // User encoding beats BOM, and BOM beats header or byte guess.
            if (userEncoding != null) {
                encoding = userEncoding;
            } else if (bomEncoding != null) {
                encoding = bomEncoding;
            }

            // Unknown names pass through unchanged. The InputStreamReader below then throws
            // UnsupportedEncodingException and decodedReader stays null.
            String javaEncodingName = getJavaEncodingName(encoding);

            for (int i = skip; i > 0; i--) {
                readByte();
            }

            Reader reader = null;

            // Use custom readers for typical encodings.
            if (JAVA_UTF8_NAME.equals(javaEncodingName)) {
                // The comparison is on JDK names, so "UTF-8", "utf-8" and "UTF8" all reach
                // UTF8Reader.
                reader = new UTF8Reader(bufferedStream);
            }
            else if (JAVA_ASCII_NAME.equals(javaEncodingName)) {
                reader = new ASCIIReader(bufferedStream);
            }
            else {
                reader = new InputStreamReader(bufferedStream, javaEncodingName);
            }

            // Wrapping in a BufferedReader gives the mark and reset support promised by
            // markSupported().
            this.decodedReader = new BufferedReader(reader);
        }
    }

    /**
     * If the reader was originally passed in, then the reader will not have an
     * underlying stream, and will not have a specified encoding.  So just obtain
     * an encoding from the header.
     */
    private void initFromCharacterReader() throws IOException
    {
        // create a new buffered reader
        decodedReader = new BufferedReader(rawReader);

        // now read xml header if any
        this.decodedReader.mark(HEADER_PROBE_LIMIT);
        // A single read may return fewer than 250 characters. The declaration is parsed only if
        // "?>" falls within that first chunk.
        char[] buffer = new char[HEADER_PROBE_LIMIT];
        int read = decodedReader.read(buffer);
        decodedReader.reset();
        // an empty reader returns -1
        String head = new String(buffer, 0, Math.max(read, 0));
        encoding = UTF8;
        if (head.startsWith("<?xml")) {
            // The search starts past "<?xml". For "<?xml version='1.0'?>", end is 19 and
            // substring(5,19) is " version='1.0'".
            int end = head.indexOf("?>",5);
            if (end > 0) {
                parseXmlDeclaration(head.substring(5,end));
            }
        }
    }

    /**
     * Returns true if the next series of bytes in the stream is the same as the given
     * string.  Does not skip over whitespace
     */
    private boolean matchesPrefix(String pfx) 
    {
        try {
            // Bytes at or above 0x80 are negative and never equal a character. Any exception,
            // including end of probe, counts as no match.
            for (int i = 0; i < pfx.length(); i++) 
                if (pfx.charAt(i) != readByte()) return(false);
            return(true);
        } catch (Exception ex) {
            return(false);
        }
    }

    /**
     * Returns remainder of the stream up to and including the given delimiter.
     * The stream, after this call, will continue on the character just after
     * the delimeter.  If the delimiter is not found, then returns null.
     */
    private String readUntil(String delim) 
    {
        // delim must be non-empty. The returned text includes the delimiter.
        int pos = 0;
        char ch;
        StringBuffer sb = new StringBuffer();

        // read bytes until either the end of stream or we match the
        // target text; a mismatch restarts the match from the beginning
        try { 
            while (true) {
                ch = (char) readByte();
                sb.append(ch);
                if (ch == delim.charAt(pos)) {
                    if (pos == delim.length() - 1) 
                        return(sb.toString());
                    pos++;
                } else {
                    pos = 0;
                }
            }            
        } catch (Exception ex) {
            // End of stream or the probe cap before the delimiter gives null, and the declaration
            // is ignored.
            return(null);
        }                
    }

    /**
     * This method reads the XML header, if present, and determines if there
     * is an encoding expressed.  If so, then encoding variable is set to that
     * value.  If not, then encoding variable is not changed.  At the time this
     * this method is called, any BOM, if present, will have already skipped,
     * leaving the stream directly over the XML declaration.
     */
    void readXmlDeclaration() 
    {
        // xml declaration should be first in the file
        if (!this.matchesPrefix("<?xml")) return;

        // For "<?xml version='1.0'?>", the prefix is already consumed and this returns "
        // version='1.0'?>". Its last two characters are dropped below.
        String result = readUntil("?>");

        if (result == null) return;

        // cutoff the '?>' characters and process the remaining key=value elements
        // in the text
        parseXmlDeclaration(result.substring(0, result.length() - 2));
    }

    private void parseXmlDeclaration(String result)
    {
        try {
            Hashtable elements = XMLStringUtilities.getNameValuePairs(result, false);

            standalone = (String) elements.get("standalone");

            headerEncoding = (String) elements.get("encoding");
            // An absent encoding attribute leaves the default or byte-guessed value in place.
            if (headerEncoding != null) {
                encoding = headerEncoding;
            }                  
        }
        catch (StringIndexOutOfBoundsException sioob) {
            // malformed declaration; ignore it
        }
    }

    /**
     * Returns best guess at the actual encoding of this stream.
     */
    public String getEncoding() throws IOException
    {
        // Forces probing on first use. The result is an XML or table name, not necessarily the JDK
        // name.
        ensureInitialized();
        return encoding;
    }

    /**
     * Returns the encoding as specified in the XML header.  If an encoding
     * is not present, then this returns null.
     */
    public String getAssignedEncoding() throws IOException
    {
        ensureInitialized();
        return headerEncoding;
    }

    /**
     * Returns the standalone specifier in the XML header.  If not present,
     * this returns null.
     */
    public String getAssignedStandalone() throws IOException
    {
        ensureInitialized();
        return standalone;
    }

    /**
     * Returns the encoding as specified by the supplier of this stream.  
     * Encoding names are XML-standard names.  Most common encodings include
     * UTF-8, UTF-16, etc.
     */
    public String getOutsideEncoding()
    {
        // Does not trigger initialization, and is null unless a caller supplied an encoding.
        return(userEncoding);
    }

    /**
     * Reads characters into the buffer from this reader.  After the encoding is
     * identified, actual reading is deferred to the appropriate reader for that encoding.
     */
    public int read(char[] cbuf, int off, int len) throws IOException 
    {
        ensureInitialized();
        return decodedReader.read(cbuf,off,len);
    }

    /**
     * Number of bytes consumed while probing the start of the stream.
     */
    private int bytesRead = 0;

    /**
     * Reads a byte from the stream, but throws an EOFException 
     * to simplify error handling.
     */
    private byte readByte() throws EOFException, IOException 
    {
        int ret = -1;

        // Probing stops when the 500-byte cap or the end of the stream is reached. The cap counts
        // every probe read, including BOM skips. Either case throws EOFException below.
        if (bytesRead < BOM_PROBE_LIMIT) {
            ret = bufferedStream.read();
            bytesRead++;
        }

        if (ret < 0) {
            throw new EOFException();
        }

        // The cast keeps the low 8 bits, so 0xFF returns as -1. This is why callers compare
        // against (byte) casts.
        return (byte) ret;
    }

    /**
     * Closes the underlying reader or stream and releases all references.
     */
    public void close() throws IOException
    {
        try {
            // Closing the outermost reader closes the chain beneath it. The else-if chain avoids
            // closing one stream twice.
            if (decodedReader != null)
                decodedReader.close();
            else if (rawReader != null)
                rawReader.close();
            else if (bufferedStream != null)
                bufferedStream.close();
        } finally {
            // With every source nulled, a later read or encoding query throws EOFException from
            // ensureInitialized.
            decodedReader = null;
            bufferedStream = null;
            rawReader = null;
            source = null;
        }
    }

    /**
     * Closes this reader, ignoring any exception.
     */
    public void simpleClose()
    {
        try {
            close();
        } catch (Exception ex) {
        }
    }

    private ReusableInputStreamSource source;
    private InputStream bufferedStream;  // stream to read from
    private Reader rawReader;            // Alternative is reader
    private Reader decodedReader;        // Reader used to actually read chars
        
    /**
     * Identified encoding for this stream.
     */
    private String encoding;

    /**
     * Converts a given JDK encoding name to the XML encoding name of the same
     * character set.
     */
    public static String getXMLEncodingName(String javaEncodingName) 
    {
        // The lookup is case-insensitive and the first matching row wins. For example, "Cp1252"
        // gives "windows-1252", and an unknown JDK name is returned unchanged.
        if (javaEncodingName == null) 
            return(null);

        for (int i = 0; i < ENCODING_TABLE.length; i++) {
            if (javaEncodingName.equalsIgnoreCase(ENCODING_TABLE[i][1])) {
                return(ENCODING_TABLE[i][0]);
            }
        }

        return javaEncodingName;
    }

    /**
     * Converts a given XML encoding name to a real JDK encoding name of the same
     * character set.
     */
    public static String getJavaEncodingName(String xmlEncodingName) 
    {
        if (xmlEncodingName == null) { 
            return(null);
        }

        for (int i = 0; i < ENCODING_TABLE.length; i++) {
            // Either column is accepted, so a name that is already a JDK name maps to itself. For
            // example, "Shift_JIS" gives "SJIS", and "Unicode" passes through unchanged.
            if (xmlEncodingName.equalsIgnoreCase(ENCODING_TABLE[i][0])
                    || xmlEncodingName.equalsIgnoreCase(ENCODING_TABLE[i][1])) {
                return(ENCODING_TABLE[i][1]);
            }
        }

        return xmlEncodingName;
    }

    /**
     * Use special reader classes for better efficiency.
     */
    private static final String JAVA_UTF8_NAME = "UTF8";
    private static final String JAVA_ASCII_NAME = "ASCII";

    /**
     * Returns a human-readable explanation of what this stream reader did 
     * and why it did it.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("com.tibco.io.xml.XMLStreamReader@");
        sb.append(this.hashCode());

        try {
            ensureInitialized();
            sb.append("\t\n").append("encoding in use          = ").append(encoding);
            sb.append("\t\n").append("user specified encoding  = ").append(userEncoding);
            sb.append("\t\n").append("bom specified encoding   = ").append(bomEncoding);
            sb.append("\t\n").append("encoding from XML header = ").append(headerEncoding);
            sb.append("\t\n").append("standalone attribute     = ").append(standalone);
            sb.append("\n");
        } catch (IOException ex) {
            sb.append("\t\n").append("Unable to establish encoding due to IOException: ").append(ex.getMessage());
        }

        return(sb.toString());
    }

    /**
     * Encoding identified only by the BOM at the beginning of this stream.
     * Can be null.
     */
    private String bomEncoding;

    /**
     * What was specified in the XML header.  May be null.
     */
    private String headerEncoding;

    /**
     * Standalone argument in header.
     */
    private String standalone;

    /**
     * What value the user specified.
     */
    private String userEncoding;

    /**
     * The number of bytes to scan in the initial stream for a BOM
     * and the XML header.
     */ 
    private static final int BOM_PROBE_LIMIT = 500;

    /**
     * The number of characters to scan for xml version declaration
     */
    private static final int HEADER_PROBE_LIMIT = 250;

    /**
     * Returns the XML names of the table encodings supported by the installed JDK.
     */
    public synchronized static String[] getSupportedEncodings()
    {
        // Computed once against the running JDK and shared by all later calls.
        if (supportedEncodings == null) {
            List supported = new ArrayList();

            for (int i = 0; i < ENCODING_TABLE.length; i++) {
                String ename = ENCODING_TABLE[i][1];
                if (supportsEncoding(ename)) {
                    supported.add(ENCODING_TABLE[i][0]);
                }
            }

            supportedEncodings = supported;
        }
    
        // Copying into a fresh array keeps callers from altering the cached list.
        String[] names = new String[supportedEncodings.size()];

        supportedEncodings.toArray(names);

        return(names);
    }

    /*
     * Returns true if the specified encoding is supported by the running JDK.
     */
    public static boolean supportsEncoding(String encoding) 
    {
        try {
            encoding = getJavaEncodingName(encoding);
            // Building a reader over an empty stream fails with UnsupportedEncodingException for
            // an unknown charset, without reading anything.
            new InputStreamReader(
                    new EmptyInputStream(), encoding);
            return(true);
        } catch (UnsupportedEncodingException ex) {
            return(false);
        }
    }
}
