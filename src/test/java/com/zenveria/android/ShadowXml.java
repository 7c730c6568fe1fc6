package com.zenveria.android;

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
 * Host support for Robolectric (robolectric.properties): android.util.Xml.parse runs on the native Expat
 * parser, which Robolectric's native runtime lacks, so the JDK's SAX parser does that work here.
 */
@Implements(Xml.class)
public class ShadowXml {

    /**
     * Replaces the static method for as long as this shadow is in use.
     */
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
            // The handler gets namespace URIs and local names, as it would from the platform
            // parser.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            InputSource source = new InputSource(in);
            // Xml.Encoding names use underscores and charset names use hyphens: UTF_8 becomes
            // "UTF-8".
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        } catch (ParserConfigurationException e) {
            // Wrapped so that parse keeps its declared exceptions.
            throw new SAXException(e);
        }
    }
}
