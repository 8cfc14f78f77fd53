package com.belnonex.pfu.raku2library.rack2s.host;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Host stand-in, not app code: a Robolectric shadow of android.util.Xml. On a device
 * Xml.parse(InputStream, Encoding, ContentHandler) runs the native expat parser, which Robolectric
 * can't load; this hands the same call to the JDK's namespace-aware SAX parser, which, like expat,
 * closes the stream at the end. Registered for every test in src/test/resources/robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        XMLReader reader;
        try {
            reader = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        reader.setContentHandler(contentHandler);
        InputSource source = new InputSource(in);
        // The enum's names are the charsets' with "_" for "-": UTF_8, UTF_16, ISO_8859_1, US_ASCII.
        source.setEncoding(encoding.name().replace('_', '-'));
        reader.parse(source);
    }
}
