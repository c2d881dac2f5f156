import com.tibco.io.uri.URI;
import com.tibco.io.xml.XMLStreamReader;

import java.io.File;
import java.io.Writer;

/**
 * Writes an ISO-8859-1 XML file through a URI, resolves a relative reference against it, and
 * reads the file back with its encoding detected. Usage: Example folder
 */
public class Example {
    public static void main(String[] args) throws Exception {
        URI document = new URI(new File(args[0], "docs/a.xml"));
        document.getParent().mkdirs();

        Writer writer = document.createWriter("ISO-8859-1");
        writer.write("<?xml version='1.0' encoding='ISO-8859-1'?>\n<city>Z\u00fcrich</city>\n");
        writer.close();

        URI other = new URI(document, "../other/b.xml");
        System.out.println("resolved: " + other.getFullName());
        System.out.println("relative: " + other.getRelativeName(document));

        XMLStreamReader reader = document.createXMLStreamReader();
        StringBuilder text = new StringBuilder();
        for (int c = reader.read(); c != -1; c = reader.read()) {
            text.append((char) c);
        }
        System.out.println("encoding: " + reader.getEncoding());
        System.out.print(text);
        reader.close();
    }
}
