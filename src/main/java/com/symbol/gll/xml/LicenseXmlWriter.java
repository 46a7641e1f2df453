/*
 * Stores licensed features as a DOM document in a single XML file at the path given to the
 * constructor, rewriting the whole file on every change instead of appending. createMainLicense
 * builds a new document rooted at licensemain with one feature element, updateMainLicense parses
 * the existing file and appends another feature under its root, and removeLicense parses it and
 * drops the feature elements whose name matches. All three build elements through
 * createFeatureElement and save through writeXml, which creates the file, sets its mode, then
 * writes the indented document. Parse, IO and transform errors are logged and not thrown.
 */
package com.symbol.gll.xml;

import android.util.Log;

import com.symbol.gll.data.Feature;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * @class LicenseXmlWriter
 * This class is responsible for writing to the license.xml file and rewriting it as it is not
 * an append operation.
 */
public class LicenseXmlWriter {

    /**
     * The target file for every parse and write, set once by the constructor; removeLicense only
     * logs and returns false when it is null.
     */
    private String mFilePath;
    private Transformer mTransformer;
    /**
     * The document and root element built by createMainLicense; updateMainLicense and
     * removeLicense parse their own local Document instead of using these.
     */
    private Document mDoc;
    private Element mMain;
    public static final String TAG = "LicenseXmlWriter";

    /**
     * Constructor, assigning the path in which the license xml file to written.
     * @param path that will be used to write a new license xml
     */
    public LicenseXmlWriter(String path) {
        mFilePath = path;
    }

    /**
     * Appends the feature as a new child of the existing root and rewrites the file. It does not
     * look for a feature of the same name, so the caller must check first; setLicense does this
     * with a case-insensitive name comparison.
     */
    public void updateMainLicense(Feature feature){

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        Document doc;

        try {
            docBuilder = docFactory.newDocumentBuilder();
            // If the file does not exist, parsing throws an IOException, which is logged, and
            // nothing is written.
            doc = docBuilder.parse(new File(mFilePath));
            Element rootElement = doc.getDocumentElement();
            rootElement.appendChild(createFeatureElement(feature, doc));
            writeXml(doc);
        } catch (ParserConfigurationException e) {
            Log.e(TAG ,Log.getStackTraceString(e));
        } catch (SAXException e) {
            Log.e(TAG ,Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG ,Log.getStackTraceString(e));
        }
    }


    /**
     * Will create a new XML document to store the given feature in the license.xml
     * @param feature that will be stored in the new main license xml
     */
    public void createMainLicense(Feature feature){

        DocumentBuilderFactory docFactory ;
        DocumentBuilder docBuilder;
        TransformerFactory transformerFactory;

        try {

            docFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docFactory.newDocumentBuilder();

            // Starts from an empty document, so writeXml replaces whatever was stored at the path
            // before.
            mDoc = docBuilder.newDocument();

            //Transform XML
            transformerFactory = TransformerFactory.newInstance();
            mTransformer = transformerFactory.newTransformer();
            mTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
            mTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // licensemain becomes the root element that updateMainLicense appends to and
            // removeLicense removes from.
            mMain =  mDoc.createElement("licensemain");
            mMain.appendChild(createFeatureElement(feature, mDoc));
            mDoc.appendChild(mMain);
            writeXml(mDoc);

        } catch (ParserConfigurationException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        } catch (TransformerConfigurationException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        } catch (Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }


    /**
     * Returns true only when at least one feature element's name attribute exactly equals the
     * feature's name (case-sensitive). In that case the file is rewritten; otherwise it is left as
     * it was.
     */
    public boolean removeLicense(Feature feature){

        boolean isRemoved=false;

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        Document doc;

        try {
            docBuilder = docFactory.newDocumentBuilder();

            if (mFilePath != null) {
                doc = docBuilder.parse(new File(mFilePath));
                // Matches are removed from the document's first child node, so a feature element
                // must be a direct child of that node, which is where both create and update place
                // them.
                Node root = doc.getFirstChild();
                String feature_name_value;
                Node node;
                // Finds feature elements at any depth, in document order.
                NodeList nodeList = doc.getElementsByTagName("feature");

                for (int i = 0; i < nodeList.getLength(); i++){
                    node = nodeList.item(i);
                    if (node != null) {
                        feature_name_value = node.getAttributes().getNamedItem("name").getNodeValue();
                        if (feature_name_value != null && feature_name_value.equals(feature.getFeatureName())) {
                            Log.d(TAG,"Found feature : " + feature_name_value);
                            root.removeChild(node);
                            isRemoved=true;
                        }
                    }
                }
                // The file is rewritten only after a removal, so a lookup that finds no match
                // never touches the file on disk.
                if(isRemoved) {
                    writeXml(doc);
                } else {
                    Log.e(TAG, "License not found to uninstall for feature : " + feature.getFeatureName());
                }
            } else { Log.e(TAG, "Path to License file is inaccessible"); }
        }  catch (SAXException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        } catch (ParserConfigurationException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        }

        return isRemoved;
    }

    /**
     * Creates the necessary Elements and its nested tags in the format of the XML license file
     * @param feature    Feature object containing the required data
     * @param doc        The Document to whom this element will be appended to
     * @return           The Element 'feature' describing the given feature
     */
    private Element createFeatureElement(Feature feature, Document doc) {

        // For feature F, company C and code K this produces a feature element named F holding
        // device_id (type attribute, optional device_model), then company with name C, then
        // licensecode with value K, in that order.
        Element featureElement = doc.createElement("feature");

            Attr name =  doc.createAttribute("name");
            name.setValue(feature.getFeatureName());
            featureElement.setAttributeNode(name);

            Element deviceId =  doc.createElement("device_id");

                Attr type = doc.createAttribute("type");
                type.setValue(feature.getDeviceIdType());
                deviceId.setAttributeNode(type);

                // device_model is optional: when the model name is null, device_id carries only
                // its type attribute.
                if(feature.getDeviceModelName()!=null) {

                    Element deviceModel =  doc.createElement("device_model");

                        Attr dmName = doc.createAttribute("name");
                        dmName.setValue(feature.getDeviceModelName());
                        deviceModel.setAttributeNode(dmName);

                    deviceId.appendChild(deviceModel);
                }

            featureElement.appendChild(deviceId);


                Element company =  doc.createElement("company");

                    Attr comName = doc.createAttribute("name");
                    comName.setValue(feature.getCompanyName());
                    company.setAttributeNode(comName);

            featureElement.appendChild(company);

                Element code =  doc.createElement("licensecode");

                    Attr comCode = doc.createAttribute("value");
                    comCode.setValue(feature.getLicenseCode());
                    code.setAttributeNode(comCode);

            featureElement.appendChild(code);
        return featureElement;
    }

    /**
     * The method that does in fact write the XML document created to a file in the given path
     * @param doc The whole XML document passed from either the creation or update methods.
     */
    private void writeXml(Document doc) {

        // createNewFile does nothing if the file already exists. The chmod 775 runs as a shell
        // command, and waitFor lets it finish before the write starts. Errors here are only
        // logged, and the write below still goes ahead.
        File mainFile = new File(mFilePath);

        try {
            mainFile.createNewFile();
            Runtime.getRuntime().exec("/system/bin/chmod 775 " + mFilePath).waitFor();

        } catch (IOException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        } catch (Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }

        // write the content into xml file
        DOMSource source = new DOMSource(doc);
        // A StreamResult over the File makes the transform replace the file's whole content with
        // the serialized document.
        StreamResult result = new StreamResult(mainFile);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = transformerFactory.newTransformer();
            // Uses the same four-space indentation settings as createMainLicense, so every rewrite
            // produces the same layout.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(source, result);
        } catch (TransformerConfigurationException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        } catch (TransformerException e) {
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }
}
