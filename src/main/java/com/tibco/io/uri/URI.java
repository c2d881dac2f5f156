package com.tibco.io.uri;

import com.tibco.io.ReusableInputStreamSource;
import com.tibco.io.xml.XMLStreamReader;
import com.tibco.io.xml.XMLStreamWriter;
import com.tibco.ui.plugin.PluginRegistry;
import com.tibco.util.RuntimeWrapException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * This class provides:
<ul>
<li>An abstraction for URIs backed by a pluggable scheme implementation.</li>
<li>Manipulation of their file-system or file-system like properties, such
as length, existence, deletion, etc.</li>
<li>Relative naming, and creation of relative URIs.</li>
</ul>
 * @see com.tibco.io.uri.URIScheme
 * @see java.io.File */
public class URI {
	private URIScheme scheme;
	private URI baseURI=null;
	private String source=null; // Store the source of the URI.
        
	public int uriPathForm=0;
	
	/** This path form should make this URI absolute. */
	private static final int ABSOLUTE_FORM=0;
	/** This path form should make this URI relative. */
	private static final int RELATIVE_FORM=1;
	/** This path form should make this URI some level of relativeNesting. 
	 *  The form will be <code>RELATIVE_NESTED_FORM+x</code>
	 *  where <code>x</code> indicates the level of nesting. */
	private static final int RELATIVE_NESTED_FORM=2;
        
    private int readOnlyState=0;
	
	private static final URISchemeRegistry schemeRegistry=new URISchemeRegistry();
	private static final URIScheme emptyScheme=new EmptyScheme();
	/** The raw bytes scheme prefix. */
	public static final String BYTES_SCHEME=":tib-bytes";
	public static final String VIRGIN_SCHEME=":xa-virgin";
	public static final String FILE_SCHEME="file";
	
	public static final int PATH_FORM_NO_CHANGE= -1;

	public static final int PATH_FORM_ABSOLUTE=ABSOLUTE_FORM;
	public static final int PATH_FORM_RELATIVE=RELATIVE_FORM;
	public static final int PATH_FORM_RELATIVE_NESTED=RELATIVE_NESTED_FORM;
	public static final int PATH_FORM_RELATIVE_PARENT_NESTED=RELATIVE_NESTED_FORM+1;
	
	private static final String allowPluginsPolicyProperty="com.tibco.io.xml.URI.ALLOW_PLUGINS_POLICY";
	
	static {
		 if ("true".equals(System.getProperty(allowPluginsPolicyProperty))) {
		 	registerSchemes();
		 } else {
		 	registerUsualSchemes();
		 }
	}
	
	public static URISchemeRegistry getRegistry() { return schemeRegistry; }
	
	public static void registerSchemes() {
		PluginRegistry pluginRegistry=PluginRegistry.getRegistry();
		int count=pluginRegistry.getPluginApiCount(URIScheme.PLUGIN_NAME);
		for (int i=0; i<count; i++) {
			URIScheme scheme=(URIScheme)pluginRegistry.getNthPlugin(URIScheme.PLUGIN_NAME,i);
			if (scheme!=null) scheme.registerSchemes(schemeRegistry);
		}
	}
	public static void registerUsualSchemes() {
		new URIFileScheme().registerSchemes(schemeRegistry);
		new URIUrlScheme().registerSchemes(schemeRegistry);
		new URIBytesScheme().registerSchemes(schemeRegistry);
		new URIVFilesScheme().registerSchemes(schemeRegistry);
	}
	public static URI makeBytesURIFromString(String source,String encoding) {
		try {
			return makeBytesURI(source.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeWrapException(e);
		}
	}
	public static URI makeEmptyBytesURI() {
		return makeBytesURI(new byte[0]);
	}
	/** @see #makeBytesURI(byte[]) */
	public static URI makeBytesURI(InputSource source) {
		ByteArrayOutputStream result=new ByteArrayOutputStream();
		
		byte[] buffer=null;
		InputStream in=null;
		try {
			in=source.getByteStream();
			if (in!=null) {
				byte[] buf=new byte[2048];
				int read=0;
				while ((read=in.read(buf))>=0) {
					result.write(buf,0,read);
				}
				in.close();
				result.close();
				buffer=result.toByteArray();
			} else {
				throw new IllegalStateException("Cannot create a BytesURI from a reader");
			}
		} catch (IOException e) {
			throw new RuntimeWrapException(e);
		} finally {
			try { if (in!=null) in.close(); } catch (Exception e) { ; }
		}
		
		return makeBytesURI(buffer);
	}
	
	/** The URIBytesScheme should be used with caution! Do not edit the contents of the
	 *  array <code>bytes</code> outside of the <code>URIBytesScheme</code>. */
	public static URI makeBytesURI(byte[] bytes) {
		URIScheme scheme=schemeRegistry.makeURIScheme(byte[].class,bytes);
		return new URI(scheme);
	}
	
	/** Create a Reader from an InputSource. */
        public static Reader createReader(InputSource source)
                throws UnsupportedEncodingException
        {
                Reader reader = source.getCharacterStream();

                if(reader == null  &&  source.getByteStream() != null)
                {
                        if(source.getEncoding() != null)
                                reader = new BufferedReader(
                                        new InputStreamReader(source.getByteStream(),
                                                source.getEncoding()));
                        else
                                reader = new XMLStreamReader(source.getByteStream());
                }

                return reader;
        }
	public URI() { scheme=emptyScheme; }
	public URI(File file) {
		scheme=schemeRegistry.makeURIScheme(File.class, file);
		source = scheme.getFullPath();
	}
	public URI(URIScheme scheme) {
		this.scheme=scheme;
		source = scheme.getFullPath();
	}
	public URI(URL url) {
		scheme=schemeRegistry.makeURIScheme(URL.class,url); 
		source = scheme.getFullPath();
	}
	
	public URI(String uris) {
		parse(uris);
	}

	public static String extractScheme(String name, boolean sanitize) {
		String scheme=null;
		if (name != null) {
			int i = name.indexOf(':');
			if (i >= 0) {
				scheme = name.substring(0, i);
				if (sanitize && !schemeRegistry.isValidSchemeName(scheme)) {
					scheme = null; // force this scheme name to be seen as illegal.
				}
			}
		} else throw new IllegalArgumentException("URI string cannot be null.");
		return scheme;
	}
	
	private void parse(String name) {
		String schemeString=null;
		source = name;
		schemeString=extractScheme(name, false);
		// single-letter prefixes are treated as drive letters, not schemes
		if (schemeString!=null && (schemeString.length()!=1 || 
				!Character.isJavaIdentifierStart(schemeString.charAt(0)))) {
			scheme=schemeRegistry.makeURIScheme(schemeString,name);
			if (scheme==null) scheme=new MalformedScheme(name);
		}
		if (scheme==null) {
			// assume file
			if (name.length() > 0) {
				scheme=schemeRegistry.makeURIScheme(File.class, new File(name));
			} else {
				scheme=emptyScheme;
			}
		}
	}
	
	public URI(URI base, String relativeString) { 
		URIScheme result;
		// hack to find last valid base
		URI absBase=base;
		while (absBase!=null && !absBase.hasPersistence()) {
			absBase=absBase.getBaseURI();
		}
		boolean isXschema=relativeString.startsWith("x-schema:");
		if (isXschema) { // need to hack URI
			relativeString=relativeString.substring(9); // x-schema
		}
		if (absBase!=null && extractScheme(relativeString,true)==null) {
			
                        source = relativeString;
                        result=absBase.scheme.construct(relativeString);
                        if (result==null) result=new MalformedScheme(absBase.getFullName()+relativeString);
                        if (isXschema) {
                                // need to re-add x-schema hack
                                String xschemaPath = "x-schema:"+result.getFullPath();
                                result = schemeRegistry.makeURIScheme("x-schema",xschemaPath);
                                if (result==null) result=new MalformedScheme(xschemaPath);
                        }
			scheme=result;
			baseURI=absBase;
		} else { // absolute..
			if (isXschema) {
				relativeString="x-schema:"+relativeString; // re-add the stripped prefix
			}
			parse(relativeString);
		}
	}
	private URI(URI base, URIScheme scheme) {
		this.scheme=scheme;
		baseURI=base;
	}
	
	public URIScheme getSchemeObject() { return scheme; }
	
	public URI getParent() {
		URIScheme parentScheme=scheme.toParent();
		return parentScheme!=null ? new URI(parentScheme) : null;
	}
	
	/** Returns the relative name of <code>other</code> based from 
	 * <code>this</code>. If <code>this</code> cannot provide the 
	 * <code>other</code> then <code>this.getFullName</code> is returned. */
	public String getRelativeName(URI other) {
		String name;
		if (scheme.getScheme().equals(other.scheme.getScheme())) {
			name=scheme.computeRelative(other.scheme);
			if (name==null) name=scheme.getFullPath();
		} else name=scheme.getFullPath();
		return name;
	}

	/**
	 * Returns the relative name of <code>other</code> based from 
	 * <code>this</code>. According to the <code>form</code> supplied particular 
	 * forms of the name can be created. The returned name will never start
	 * with a '/' character; in that case the full name is returned instead.
	 * 
	 * @param other The URI to take the relative name from.
	 * @param form The form of the relative name required, must be one the following:
	 * PATH_FORM_NO_CHANGE, PATH_FORM_ABSOLUTE, PATH_FORM_RELATIVE,
	 * PATH_FORM_RELATIVE_NESTED + x
	 * (This indicates that nesting of level x is required)
	 * @return the name in the requested form
	 */
	public String getRelativeName(URI other, int form) {
		String name = null;
		if (form == PATH_FORM_NO_CHANGE) {
			name = this.source;
		} else if (other == null || form == PATH_FORM_ABSOLUTE) {
			name = getFullName();
		} else if (form == PATH_FORM_RELATIVE) {
			name = getRelativeName(other);
		} else if (form != PATH_FORM_RELATIVE) {
			// Collect the amount of nesting needed.
			int nestingNeeded = form - RELATIVE_NESTED_FORM;
			name = getRelativeName(other);
			StringBuffer sb = new StringBuffer();
			for (int ii=0; ii <= nestingNeeded; ii++) {
				sb.append("../");	// Build up the string to find.
			}
			
			// Fall back to the full name if the relative name climbs beyond the allowed nesting.
			if (name.indexOf(sb.toString()) >= 0) {
				name = getFullName();
			}
		}
		return (name == null || name.startsWith("/")) ? getFullName() : name;
	}
		
	/** Makes <code>this</code> relative based from <code>baseURI</code>.
	 * @return a new <code>URI</code> if a relative form could be made, 
	 * otherwise returns <code>this</code>.
	 * @see #getRelativeName(URI) */
	public URI makeRelative(URI baseURI) {
                URI result=this; 
                if (baseURI!=null) {
                        if (scheme.hasPersistence()) {
                                // attempt to compute relative from new scheme.
                                if (baseURI.scheme.getScheme().equals(scheme.getScheme())) {
                                        String relative=scheme.computeRelative(baseURI.scheme);
                                        if (relative!=null) result=new URI(baseURI,relative);
                                }
                        } else { // a scheme without persistence
                                result=new URI(baseURI,scheme);
                        }
                }
                return result;
        }
	public URI getBaseURI() { return baseURI; }
	public String getScheme() { return scheme.getScheme(); }
	public long getLength() { return scheme.getLength(); }
	
	/** Renames this URI to <code>newName</code>, the absolute (full) name.
	 * Whether renaming is possible depends on the scheme implementation.
	 * @return null if the scheme could not rename, 
	 * otherwise a new URI with the renamed scheme. */
	public URI renameTo(String newName) {
		URI result=null;
		URIScheme newScheme=scheme.renameTo(newName);
		if (newScheme!=null) result=new URI(newScheme);
		return result;
	}
	
	public InputStream createInputStream() throws IOException {
		return scheme.createInputStream();
	}
	
	public XMLStreamReader createXMLStreamReader() throws IOException {
		ReusableInputStreamSource inputStream=new UriStreamSource(this);
		return inputStream.getStream()!=null ? new XMLStreamReader(inputStream) : null;
	}
	
	public static XMLStreamReader createXMLStreamReader(InputStream stream) throws IOException {
		return stream!=null ? new XMLStreamReader(stream) : null;
	}
	
	public Writer createWriter(String encoding) throws IOException {
		OutputStream outputStream=scheme.createOutputStream();
		return outputStream!=null ? new XMLStreamWriter(outputStream,encoding) : null;
	}
	
	public Writer createWriter() throws IOException {
		return createWriter("UTF-8");
	}
	
	public boolean hasPersistence() { return scheme.hasPersistence(); }
	
	/** Returns whether the underlying scheme reports this <code>URI</code> as empty. */
	public boolean isEmpty() { return scheme.isEmpty(); }
	
	public boolean equals(URI other) { 
		if (this==other) return true;
		if (other==null) return false;
		return !scheme.getScheme().equals(other.scheme.getScheme()) ? false : 
				scheme.equals(other.scheme);
	}
	
	@Override
	public boolean equals(Object other) {
		return other instanceof URI && equals((URI)other);
	}
	
	public int compareTo(URI other) {
		int result=scheme.getScheme().compareTo(other.scheme.getScheme());
		if (result==0) result=scheme.compareTo(other.scheme);
		return result;
	}
	
	/** Returns whether the URI path resolves to an existing resource, as
	 * reported by its scheme. */
	public boolean exists() { return scheme.exists(); }
	
	public boolean isReadOnly() {
        return isReadOnly(false);
	}
    
    public boolean isReadOnly(boolean refresh) {        
        // cached state: 0 = unknown, 1 = read-only, 2 = writable
        if (readOnlyState==0 || refresh) {
            readOnlyState=scheme.isReadOnly()? 1: 2;            
        } 
        if (readOnlyState==1) return true;
        else return false;
    }
	
	@Override
	public int hashCode() { return getShortName().hashCode() ^ 0x12d591; }
	
	public String getShortName() { return scheme.getShortName(); }
	
	public String getFullName() { return scheme.getFullPath(); }
	
	/** Returns a user interface display name. */
	public String getUIName() { return scheme.getUIName(); }
	
	/** Gets the raw source of this URI: the string it was created from, or
	 * the scheme's full path when created from a file, URL or scheme object. */
	public String toSource() { return source; }
	
	/** Returns an interface supported by the scheme object. */
	public Object getInterface(Class interfce) {
		return scheme.getInterface(interfce);
	}
	
	public boolean isFolder() { return scheme.isFolder(); }
	public Date lastModified() { return scheme.lastModified(); }
	
	public Enumeration listContents(Object[] filters) { 
		Enumeration possibles=scheme.listContents(filters);
		if (possibles!=null) {
			Vector result=new Vector();
			while (possibles.hasMoreElements()) {
				result.addElement(new URI((URIScheme)possibles.nextElement()));
			}
			return result.elements();
		} else return null;
	}
	
	public boolean delete() { return scheme.delete(); }
	public boolean mkdir() { return scheme.mkdir(); }
	public boolean mkdirs() { return scheme.mkdirs(); }
	
	public static String escape(String text, String excludedChars, boolean safelyEscaped) {
		return URISchemeAdapter.escape(text,excludedChars,safelyEscaped);
	}
	public static String unescape(String text, String unEscapedChars) {
		return URISchemeAdapter.unescape(text,unEscapedChars);
	}
	public static String escapePart(String part) {
		return URISchemeAdapter.escapePart(part);
	}
	public static String escapeURI(String uri) {
		return URISchemeAdapter.escapeURI(uri);
	}
	/** Use this if the string is derived from user input. */
	public static String escapeUserInput(String text) {
		return URISchemeAdapter.escapeUserInput(text);
	}
	public static String unescape(String part) {
		return URISchemeAdapter.unescape(part);
	}
	/** Use this if the string is intended for display as user input. */
	public static String unescapeForUserInput(String text) {
		return URISchemeAdapter.unescapeForUserInput(text);
	}
	public static String getURIFilename(String filepath) {
		URI uri=new URI(null,filepath);
		return uri.getShortName();
	}
        
	public int getPathForm() { return uriPathForm; }
	public void setPathForm(int pathForm) { this.uriPathForm = pathForm; }
}
