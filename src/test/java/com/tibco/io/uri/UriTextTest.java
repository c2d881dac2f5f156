/*
 * Pins how URI parses, resolves, relativizes and escapes its text, and the metadata it exposes
 * through getInterface. Recognized schemes such as file, http, ftp and vfiles parse into their own
 * scheme; other text gets the scheme name ":malformed", and an empty string gets ":xa-virgin".
 * Resolution builds a URI from a base and a reference, and getRelativeName goes the other way
 * under several PATH_FORM settings. All paths are Unix-style, and none of the files has to exist.
 */
package com.tibco.io.uri;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.xml.sax.helpers.LocatorImpl;

/** Parsing, resolving, relative naming, escaping and metadata of URI text. */
public class UriTextTest {
    /**
     * A file URI shared by several tests; the file is never created.
     */
    private static final URI FILE_BASE = new URI(new File("/tmp/sub/base.xml"));

    /**
     * toSource is expected to return the text exactly as given, while getFullName returns the
     * normalized form.
     */
    private static void assertParsed(String text, String scheme, String fullName) {
        URI uri = new URI(text);
        assertEquals(text, scheme, uri.getScheme());
        assertEquals(text, fullName, uri.getFullName());
        assertEquals(text, uri.toSource());
    }

    private static String resolve(URI base, String relative) {
        return new URI(base, relative).getFullName();
    }

    @Test
    public void testJ9ParseUriText() throws Exception {
        assertParsed("file:///tmp/a.xml", "file", "file:///tmp/a.xml");
        assertParsed("http://localhost/a/b.html", "http", "http://localhost/a/b.html");
        assertParsed("ftp://localhost/f.txt", "ftp", "ftp://localhost/f.txt");
        assertParsed("vfiles:/a/b.xml", "vfiles", "vfiles:/a/b.xml");
        assertParsed("/tmp/a.xml", "file", "file:///tmp/a.xml");
        // A scheme that is not recognized keeps its text intact but reports ":malformed".
        assertParsed("zzz:abc/d.txt", ":malformed", "zzz:abc/d.txt");
        assertTrue(new URI("").isEmpty());
        assertEquals(":xa-virgin", new URI("").getScheme());
        assertEquals("file:///tmp/a.xml", new URI(new File("/tmp/a.xml")).getFullName());
        URI fromUrl = new URI(new URL("http://localhost/a/b.html"));
        assertEquals("http", fromUrl.getScheme());
        assertEquals("b.html", fromUrl.getShortName());
        // URIs parsed from text and built from a File for the same path are equal.
        assertEquals(new URI("/tmp/a.xml"), new URI(new File("/tmp/a.xml")));
        // The query part is dropped from a vfiles full name.
        assertEquals("vfiles:/a/b.xml", new URI("vfiles:/a/b.xml?x=1").getFullName());
    }

    @Test
    public void schemeOfEachKindOfText() {
        assertParsed("file:/tmp/a.xml", "file", "file:///tmp/a.xml");
        assertParsed("FILE:///tmp/a.xml", "file", "file:///tmp/a.xml");
        // https is not among the recognized schemes, so it parses as malformed.
        assertParsed("https://localhost/x", ":malformed", "https://localhost/x");
        // A drive letter followed by a colon is taken as a file path, not as a scheme named C.
        URI drive = new URI("C:/x/y.xml");
        assertEquals("file", drive.getScheme());
        assertEquals("y.xml", drive.getShortName());
        // A relative path is made absolute against the current directory, as File.getAbsolutePath
        // does.
        assertEquals(new File("rel/a.xml").getAbsolutePath(), new URI("rel/a.xml").getUIName());
        // Short names are unescaped, and building from a File escapes the space and the # as %20
        // and %23.
        assertEquals("a b.xml", new URI("file:///tmp/a%20b.xml").getShortName());
        assertEquals("file:///tmp/a%20b%23.xml", new URI(new File("/tmp/a b#.xml")).getFullName());
    }

    @Test
    public void testJ10ResolveRelativeReferences() {
        // A relative reference replaces the last segment of the base, so base.xml becomes
        // other.xml in the same folder.
        assertEquals("file:///tmp/sub/other.xml", resolve(FILE_BASE, "other.xml"));
        // ../ climbs from /a/ to the root before c.html is added.
        assertEquals("http://localhost/c.html", resolve(new URI("http://localhost/a/b.html"), "../c.html"));
        assertEquals("vfiles:/a/d.txt", resolve(new URI("vfiles:/a/b/c.txt"), "../d.txt"));
        // Even a malformed scheme resolves by path, replacing b with c.
        assertEquals("zz:/a/c", resolve(new URI("zz:/a/b"), "c"));
        // An x-schema: reference keeps its prefix and resolves the rest against the base; the
        // result counts as malformed.
        URI xschema = new URI(FILE_BASE, "x-schema:s.xsd");
        assertEquals("x-schema:file:///tmp/sub/s.xsd", xschema.getFullName());
        assertEquals(":malformed", xschema.getScheme());
        assertEquals("file:///tmp/sub/x.xml", ResolverUtilities.makeAbsolute("file:///tmp/sub/base.xml", "x.xml"));
        LocatorImpl locator = new LocatorImpl();
        // Given a Locator, the system id serves as the base.
        locator.setSystemId("http://localhost/a/b.xml");
        assertEquals("http://localhost/a/c.xml", ResolverUtilities.makeAbsolute(locator, "c.xml"));
        // Each segment followed by .. cancels out: a/b/../.. removes a and b, then c/.. removes c,
        // leaving /d.jpg.
        assertEquals("http://h/d.jpg", ResolverUtilities.pruneInnerParenting("http://h/a/b/../../c/../d.jpg"));
        // A file URI with a drive letter after three slashes is already in the expected form and
        // comes back unchanged.
        assertEquals("file:///C:/x/y.xml", ResolverUtilities.fixDoubleAbsolute("file:///C:/x/y.xml"));
    }

    @Test
    public void resolutionForEachScheme() {
        // ../ from /tmp/sub/ moves to /tmp, ./ stays in /tmp/sub, and a leading slash starts at
        // the root.
        assertEquals("file:///tmp/up.xml", resolve(FILE_BASE, "../up.xml"));
        assertEquals("file:///tmp/sub/d/x.xml", resolve(FILE_BASE, "./d/x.xml"));
        assertEquals("file:///abs/x.xml", resolve(FILE_BASE, "/abs/x.xml"));
        // A reference with its own scheme ignores the base.
        assertEquals("http", new URI(FILE_BASE, "http://localhost/z").getScheme());
        assertEquals("x-schema:http://localhost/s.xsd", resolve(FILE_BASE, "x-schema:http://localhost/s.xsd"));

        URI http = new URI("http://localhost/a/b.html");
        assertEquals("http://localhost/a/c.html", resolve(http, "c.html"));
        assertEquals("http://localhost/d.html", resolve(http, "/d.html"));

        URI vfiles = new URI("vfiles:/a/b/c.txt");
        // . and .. resolve to folders, so the result keeps a trailing slash; ./ segments and the
        // empty segment from // are dropped.
        assertEquals("vfiles:/e.txt", resolve(vfiles, "/e.txt"));
        assertEquals("vfiles:/a/b/", resolve(vfiles, "."));
        assertEquals("vfiles:/a/", resolve(vfiles, ".."));
        assertEquals("vfiles:/a/b/x/y.txt", resolve(vfiles, "./x/./y.txt"));
        assertEquals("vfiles:/a/b/p/q.txt", resolve(vfiles, "p//q.txt"));
        // Climbing past the root keeps the extra ..: three levels up from /a/b/ leaves one ..
        // above the root.
        assertEquals("vfiles:/../d.txt", resolve(vfiles, "../../../d.txt"));

        URI malformed = new URI("zz:/a/b");
        // The malformed scheme also handles .. by path, and a name that merely starts with a dot
        // is not a dot segment.
        assertEquals("zz:/c", resolve(malformed, "../c"));
        assertEquals("zz:/a/.hidden", resolve(malformed, ".hidden"));
        assertEquals("file", new URI(malformed, "file:///tmp/q").getScheme());

        assertEquals("http://h/x.xml", ResolverUtilities.makeAbsolute("file:///tmp/b.xml", "http://h/x.xml"));
        // With a null base the reference is returned as it is.
        assertEquals("x.xml", ResolverUtilities.makeAbsolute((String) null, "x.xml"));
    }

    @Test(expected = AssertionError.class)
    public void vfilesRejectsANameWithItsPrefix() {
        // construct on a vfiles scheme object is expected to reject text that still carries the
        // vfiles: prefix by throwing AssertionError.
        new URI("vfiles:/a/b").getSchemeObject().construct("vfiles:/x");
    }

    @Test
    public void testJ11RelativeNames() {
        URI ax = new URI(new File("/tmp/r/a/x.xml"));
        URI by = new URI(new File("/tmp/r/b/y.xml"));
        // Both files sit under /tmp/r/, so the path from by's folder b climbs one level and goes
        // down into a.
        assertEquals("../a/x.xml", ax.getRelativeName(by));
        assertEquals("../a/x.xml", ax.getRelativeName(by, URI.PATH_FORM_RELATIVE));
        assertEquals("file:///tmp/r/a/x.xml", ax.getRelativeName(by, URI.PATH_FORM_ABSOLUTE));
        // makeRelative keeps the target's full name but records by as its base and the relative
        // text as its source.
        URI relative = ax.makeRelative(by);
        assertSame(by, relative.getBaseURI());
        assertEquals("../a/x.xml", relative.toSource());
        assertEquals(ax.getFullName(), relative.getFullName());
        assertEquals("c.xml", URI.getURIFilename("/a/b/c.xml"));
    }

    @Test
    public void relativeNamePathForms() {
        URI ax = new URI(new File("/tmp/r/a/x.xml"));
        URI az = new URI(new File("/tmp/r/a/z.xml"));
        URI by = new URI(new File("/tmp/r/b/y.xml"));
        URI deep = new URI(new File("/tmp/r/b/c/d/y.xml"));
        String full = ax.getFullName();
        // In the same folder only the file name is left; from /tmp/r/b/c/d it takes three levels
        // up to reach /tmp/r.
        assertEquals("x.xml", ax.getRelativeName(az));
        assertEquals("../../../a/x.xml", ax.getRelativeName(deep));
        // A base with another scheme, or no base at all, gives the full name, since no relative
        // path exists.
        assertEquals(full, ax.getRelativeName(new URI("http://localhost/a")));
        assertEquals(full, ax.getRelativeName(null, URI.PATH_FORM_RELATIVE));
        // PATH_FORM_NO_CHANGE keeps a URI's own form: one built from a relative reference returns
        // that reference, and one parsed from an absolute path stays absolute.
        assertEquals("x.xml", new URI(FILE_BASE, "x.xml").getRelativeName(by, URI.PATH_FORM_NO_CHANGE));
        assertEquals(full, new URI("/tmp/r/a/x.xml").getRelativeName(by, URI.PATH_FORM_NO_CHANGE));
        // RELATIVE_NESTED only allows paths that go down from the base folder.
        // RELATIVE_PARENT_NESTED also allows the one-level climb from b but not the three-level
        // climb from deep, and both fall back to the full name.
        assertEquals("x.xml", ax.getRelativeName(az, URI.PATH_FORM_RELATIVE_NESTED));
        assertEquals(full, ax.getRelativeName(by, URI.PATH_FORM_RELATIVE_NESTED));
        assertEquals("../a/x.xml", ax.getRelativeName(by, URI.PATH_FORM_RELATIVE_PARENT_NESTED));
        assertEquals(full, ax.getRelativeName(deep, URI.PATH_FORM_RELATIVE_PARENT_NESTED));
        // With no base, makeRelative returns the same object.
        assertSame(ax, ax.makeRelative(null));
    }

    @Test
    public void testJ17EscapingUriText() {
        // escapePart also escapes /, ? and &, while escapeURI keeps / and ? but escapes # and %.
        assertEquals("a%20b%2fc%3f%26", URI.escapePart("a b/c?&"));
        assertEquals("a%20b/c?%23%25", URI.escapeURI("a b/c?#%"));
        // escapeUserInput keeps a valid escape such as %41 as typed and escapes a % that starts no
        // valid escape, so %zz becomes %25zz.
        assertEquals("a%20b%41%25zz", URI.escapeUserInput("a b%41%zz"));
        assertEquals("a b/c", URI.unescape("a%20b%2fc"));
        // unescapeForUserInput leaves %2F encoded, keeping an escaped slash apart from a path
        // separator, but it decodes %20 and %3C.
        assertEquals("a b%2Fc<", URI.unescapeForUserInput("a%20b%2Fc%3C"));
    }

    @Test
    public void escapingRules() {
        // With an empty set of extra characters, a newline is still escaped, in lower-case hex.
        assertEquals("a%0a", URI.escape("a\n", "", false));
        // A % without two hex digits after it is left as it is.
        assertEquals("100%", URI.unescape("100%"));
        assertEquals("%4", URI.unescape("%4"));
        // The second argument limits decoding to the characters listed: %41 becomes A, while %42
        // and %20 stay encoded.
        assertEquals("aA%42 ", URI.unescape("a%41%42%20", "A"));
        String plain = "no escapes";
        // Text without escapes comes back as the same String object.
        assertSame(plain, URI.unescape(plain));
    }

    @Test
    public void testJ18Metadata() {
        // For URIMetaData, getInterface returns a metadata view listing four attributes; for an
        // unsupported class it returns null.
        URIMetaData meta = (URIMetaData) FILE_BASE.getInterface(URIMetaData.class);
        assertEquals(4, meta.getAttributeList().length);
        meta.setAttribute(URIMetaData.DOC_NAMESPACE, "urn:ns");
        // Setting an attribute that is not in the list is ignored.
        meta.setAttribute("unknown", "ignored");
        assertEquals("urn:ns", meta.getAttribute(URIMetaData.DOC_NAMESPACE));
        assertNull(meta.getAttribute("unknown"));
        assertNull(FILE_BASE.getInterface(String.class));
        // Metadata belongs to each URI, so a different file sees no namespace.
        URIMetaData other = (URIMetaData) new URI(new File("/tmp/other.xml")).getInterface(URIMetaData.class);
        assertNull(other.getAttribute(URIMetaData.DOC_NAMESPACE));
    }
}
