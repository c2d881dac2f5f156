package com.tibco.io.xml;

import static com.tibco.io.xml.XMLStringUtilities.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** XML names, name-value pairs and escaping. */
public class XmlTextTest {
    private static final String SMILE = "\uD83D\uDE00";

    @Test
    public void testJ22XmlNames() {
        assertTrue(isNameChar('\u00e9') && isNameChar('-') && !isNameChar(' ') && !isNameChar('\u00d7'));
        assertTrue(isNameChar('%', true) && !isNameChar('%'));
        assertTrue(isNameStartChar('_') && !isNameStartChar('1'));
        assertTrue(isNCName("\u00e9t\u00e9"));
        assertFalse(isNCName("a\u00d7b"));
        assertTrue(isNMToken("1.0"));
        assertFalse(isName("1a"));
        assertTrue(isName(":a"));
        assertTrue(isQName("p:local"));
        assertFalse(isQName("a:b:c"));
        assertEquals(Arrays.asList("a", "b.c", "", "d", "e"), extractNames("$a + $b.c $ x$d$e", '$', false));
        assertEquals("&foo", extractName("a &foo; b", 4));
        assertEquals("p", getNamePrefix("p:l"));
        assertEquals("l", getUnqualifiedName("p:l"));
        assertEquals("p:l", makeQualifiedName("p", "l"));
        assertEquals("l", makeQualifiedName("", "l"));
        assertEquals("urn:a^b", makeExpandedName("urn:a", "b"));
        assertEquals("urn:a", getExpandedNameNamespace("urn:a^b"));
        assertEquals("b", getExpandedNameLocalName("urn:a^b"));
        assertTrue(expandedNamesMatch("x-schema:urn:a", "urn:a"));
        assertEquals("xmlns:p", xmlns("p"));
        assertEquals("xmlns", xmlns(null));
        assertEquals("a", headTokenOf("a/b/c"));
        assertEquals("b/c", tailPathOf("a/b/c"));
        assertTrue(isAttrPathToken("@x") && isTextPathToken("#text"));
        assertEquals("abcd", filterNonNamecharParts("ab cd!"));
    }

    @Test
    public void nameRulesBeyondAscii() {
        assertTrue(isNCName("\u0394\u03b5\u03bb\u03c4\u03b1"));   // Greek letters
        assertTrue(isNCName("\u4e2d\u6587"));                       // ideographs
        assertTrue(isNCName("\uac00\ud7a3"));                       // Hangul, the last BaseChar range
        assertTrue(isNCName("a\u0300\u00b7\u0661"));                // combining, extender, Arabic digit
        assertFalse(isNCName("\u0661a"));                           // a digit cannot start
        assertFalse(isNCName("\u00b7a"));                           // nor an extender
        assertFalse(isNCName("a:b"));
        assertFalse(isNCName(""));
        assertFalse(isNMToken("a b"));
        assertFalse(isNMToken("a\u00f7"));
        assertFalse(isNMToken("a\u3000"));                          // ideographic space
        assertFalse(isQName("a:"));
        assertFalse(isQName(""));
        assertFalse(isName(""));
        assertNull(extractName("a b", 1));
        assertEquals("x-y.z", filterNonNamecharParts("!x-y.z"));
        assertEquals("", filterNonNamecharParts("!"));
        String clean = "clean";
        assertSame(clean, filterNonNamecharParts(clean));
    }

    @Test
    public void testJ23NameValuePairsAndAttributes() {
        Hashtable pairs = getNameValuePairs(" a='1' b = \"x'y\" c='it&apos;s'");
        assertEquals("1", pairs.get("a"));
        assertEquals("x'y", pairs.get("b"));
        assertEquals("it's", pairs.get("c"));
        String[] pair = new String[2];
        assertEquals(7, parseNameValuePair("n='v'  m='w'", 0, pair, false));
        assertEquals("v", pair[1]);

        assertEquals("n = 'it&apos;s'", asAttribute("n", "it's"));
        assertEquals("n = \"say &quot;hi&quot;\"", asAttribute("n", "say \"hi\"", '"'));
        Hashtable attributes = new Hashtable();
        attributes.put("a", "1");
        attributes.put("b", "it's");
        assertEquals(attributes, getNameValuePairs(asAttributes(attributes)));

        assertEquals(Arrays.asList("a", "b", "&c"), Arrays.asList(getEntityRefs("x&a;y&b;&&c; &z")));
        assertEquals("<!ENTITY a ''><!ENTITY b ''>", makeStubEntities(new String[] { "a", "b" }));
    }

    @Test
    public void malformedNameValueText() {
        for (String bad : new String[] { "a", "a=1", "a 'x'", "a='x' b", "a=" }) {
            try {
                getNameValuePairs(bad);
                fail(bad);
            } catch (StringIndexOutOfBoundsException expected) {
            }
        }
        assertTrue(getNameValuePairs("").isEmpty());
        assertEquals("open", getNameValuePairs("a='open").get("a"));
    }

    @Test
    public void testJ24EscapingXmlText() throws IOException {
        CharsetEncoder latin = Charset.forName("ISO-8859-1").newEncoder();
        assertEquals("a&lt;b&amp;c&quot;d'e>&#x9;&#xA;&#xD;", escapeAttChars("a<b&c\"d'e>\t\n\r"));
        assertEquals("a&lt;b&amp;c\"d'e&gt;\t\n&#xD;", escapeElementChars("a<b&c\"d'e>\t\n\r"));
        assertEquals("caf\u00e9 &#x20AC; &#x1F600;", escapeElementChars("caf\u00e9 \u20ac " + SMILE, latin));
        StringWriter out = new StringWriter();
        writeEscaped("a\u001fb<", out);
        assertEquals("a<?tibco-char 1F?>b&lt;", out.toString());
        assertEquals("FF", toHexString(255));
    }

    @Test
    public void escapingRules() throws IOException {
        CharsetEncoder latin = Charset.forName("ISO-8859-1").newEncoder();
        CharsetEncoder utf8 = Charset.forName("UTF-8").newEncoder();
        String plain = "nothing to escape " + SMILE;
        assertSame(plain, escapeAttChars(plain));
        assertSame(plain, escapeElementChars(plain, utf8));
        assertEquals("&#x1F600;x&#x20AC;", escapeAttChars(SMILE + "x\u20ac", latin));
        assertEquals(SMILE + "&amp;", escapeAttChars(SMILE + "&", utf8));
        for (String bad : new String[] { "a\u0001", "a\u000b", "\ud800b", "a\ud800", "\udc00" }) {
            try {
                escapeElementChars(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
            try {
                escapeAttChars(bad, latin);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        StringWriter out = new StringWriter();
        writeEscaped("\udc00" + SMILE + "\r\u20ac>", out, latin);
        assertEquals("<?tibco-char DC00?>&#x1F600;&#xD;&#x20AC;&gt;", out.toString());
        out = new StringWriter();
        writeEscaped(SMILE + "x", out);
        assertEquals(SMILE + "x", out.toString());
        assertEquals("0", toHexString(0));
        assertEquals("FFFFFFFF", toHexString(-1));
    }
}
