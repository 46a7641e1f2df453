/*
 * Stand-in for the host framework's XML helper library (com.symbol.tool.xmlparser), which no
 * registry serves: a small working replacement written from LicenseMgrService's calls.
 */
package com.symbol.tool.xmlparser;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document. Null, empty or broken input gives an empty document, which XmlHelper fills
 * when it builds a reply and which prints as an empty string.
 */
public class XmlDoc {

    private final Document mDocument;

    public XmlDoc(String xml) {
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Document document;
        try {
            document = builder.parse(new InputSource(new StringReader(xml == null ? "" : xml)));
        } catch (Exception e) {
            document = builder.newDocument();
        }
        mDocument = document;
    }

    Document getDocument() {
        return mDocument;
    }

    /** @return the document as XML text, without an XML declaration */
    @Override
    public String toString() {
        return mDocument.getDocumentElement() == null ? "" : serialize(mDocument.getDocumentElement());
    }

    static String serialize(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
