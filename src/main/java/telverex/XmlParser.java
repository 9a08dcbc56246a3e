/*
 * Turns a response string into a RequestAttributes wrapper around its DOM root element, using one
 * static DocumentBuilderFactory that is set up when the class loads. Each call encodes the string
 * as UTF-8 bytes and builds a new DocumentBuilder, so the factory is the only shared object.
 */
package telverex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses XML strings into DOM documents and wraps their root element.
 */
public abstract class XmlParser {

    private static final DocumentBuilderFactory factory;

    public XmlParser() {
    }

    public static RequestAttributes deserialize(String responseString) throws IOException, ParserConfigurationException, SAXException {
        InputStream inputStream
            = new ByteArrayInputStream(responseString.getBytes("UTF-8"));
        // Malformed input raises SAXException, which this method passes on to the caller.
        Document document = factory.newDocumentBuilder().parse(inputStream);
        return new RequestAttributes(document.getDocumentElement());
    }

    static {
        factory = DocumentBuilderFactory.newInstance();

        // keep the parser from loading external DTDs and entities
        String[] disabledFeatures = {
                "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities"
        };
        for (String feature : disabledFeatures) {
            // A feature this parser does not support is skipped without error, so the other
            // settings still apply.
            try { factory.setFeature(feature, false); }
            catch (ParserConfigurationException ex) { } // feature not supported by this parser
        }
        factory.setValidating(false);
        // Entity references stay as nodes and are not replaced by their text.
        factory.setExpandEntityReferences(false);
    }
}
