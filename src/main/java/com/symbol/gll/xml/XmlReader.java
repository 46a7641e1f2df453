package com.symbol.gll.xml;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * @class   XmlReader
 * Abstract reader that parses an XML document from a file path or an input stream
 * and hands it to the subclass via fillData.
 */
public abstract class XmlReader {

    private String mFilePath;
    private InputStream mInputStream;
    public final static String TAG = "XmlReader";

    public XmlReader(String filePath) {
        mFilePath = filePath;
    }

    public XmlReader(InputStream licenseInputStream) {
        mInputStream = licenseInputStream;
    }

    public abstract boolean fillData(Document doc);

    public boolean parse(){

        boolean validLicense = false;
        Document doc = null;

        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations and entity expansion in license input
            try {
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                Log.w(TAG, "DOCTYPE restriction not supported by parser");
            }
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder;
            docBuilder = docBuilderFactory.newDocumentBuilder();

            if (mFilePath != null) {
                doc = docBuilder.parse (new File(mFilePath));
            } else if(mInputStream != null) {
                doc = docBuilder.parse(mInputStream);
            }

        if (doc != null) {
            doc.getDocumentElement().normalize();
            validLicense = fillData(doc);
        }
        } catch (SAXException e) {
            Log.e(TAG,"No license found. SAXException");
        } catch (IOException e) {
            Log.e(TAG,"No license found. IOException");
        } catch (ParserConfigurationException e) {
            Log.e(TAG,"No license found. ParserConfigurationException");
        } catch(Exception e){
            Log.e(TAG,"No license found. Unknown Exception");
        }

        return validLicense;
    }

    /**
     * Get a single text node value from the first XML element with the given tag name.
     *
     * @param el An XML Element containing the values
     * @param elementTemplateLoc The tag name to search for
     * @return The value of the node
     */
    protected String getNodeValue(Element el, String elementTemplateLoc) {
        NodeList nl = el.getElementsByTagName(elementTemplateLoc);
        Node nodeLoc = nl.item(0);
        return this.getTextNodeValue(nodeLoc);
    }

    private String getTextNodeValue(Node n) {
        String reply = "";

        if (n != null) {
            if (n.hasChildNodes()) {
                Node child = n.getFirstChild();

                while (child != null) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        reply = child.getNodeValue();
                    }

                    child = child.getNextSibling();
                }
            }
        }

        return reply;
    }
}
