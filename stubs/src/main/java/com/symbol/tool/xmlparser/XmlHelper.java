/*
 * Stand-in for the host framework's XML helper library (com.symbol.tool.xmlparser), which no
 * registry serves: a small working replacement written from LicenseMgrService's calls. Replies
 * are wap-provisioningdoc documents; each helper changes the document it is given and returns it.
 */
package com.symbol.tool.xmlparser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XmlHelper {

    private static final String ROOT = "wap-provisioningdoc";
    private static final String CHARACTERISTIC = "characteristic";
    private static final String CHARACTERISTIC_ERROR = "characteristic-error";

    private XmlHelper() {
    }

    /** @return the XML text of each characteristic directly inside the characteristic of that type */
    public static String[] getXmlStringForInnerCharacteristics(XmlDoc doc, String type) {
        List<String> inner = new ArrayList<String>();
        Element outer = findCharacteristic(doc, type);
        if (outer != null) {
            for (Element child : elements(outer.getChildNodes(), CHARACTERISTIC)) {
                inner.add(XmlDoc.serialize(child));
            }
        }
        return inner.toArray(new String[0]);
    }

    /** @return the value of the first parm of that name, or null */
    public static String getParmValue(XmlDoc doc, String parmName) {
        Element parm = findNamed(doc.getDocument().getElementsByTagName("parm"), parmName);
        return parm != null && parm.hasAttribute("value") ? parm.getAttribute("value") : null;
    }

    public static XmlDoc changeParmValue(XmlDoc doc, String charType, String parmName, String value) {
        Element parm = findParm(doc, charType, parmName);
        if (parm != null) {
            parm.setAttribute("value", value);
        }
        return doc;
    }

    /** @return the version of the characteristic of that type, or null when it has none */
    public static String getDSDVersion(XmlDoc doc, String type) {
        Element characteristic = findCharacteristic(doc, type);
        return characteristic != null && characteristic.hasAttribute("version") ? characteristic.getAttribute("version") : null;
    }

    /** Sets the version of the first characteristic, or characteristic-error, of that type. */
    public static XmlDoc addOrChangeDSDVersion(XmlDoc doc, String type, String version) {
        for (Element element : elements(doc.getDocument().getElementsByTagName("*"), null)) {
            boolean isCharacteristic = CHARACTERISTIC.equals(element.getTagName()) || CHARACTERISTIC_ERROR.equals(element.getTagName());
            if (isCharacteristic && type.equals(element.getAttribute("type"))) {
                element.setAttribute("version", version);
                break;
            }
        }
        return doc;
    }

    /** Turns the characteristic of that type, or a new one when there is none, into a characteristic-error. */
    public static XmlDoc createCharErrorDoc(XmlDoc doc, String type, String desc) {
        Element characteristic = findCharacteristic(doc, type);
        if (characteristic == null) {
            characteristic = doc.getDocument().createElement(CHARACTERISTIC);
            characteristic.setAttribute("type", type);
            root(doc).appendChild(characteristic);
        }
        Element error = rename(characteristic, CHARACTERISTIC_ERROR);
        error.setAttribute("desc", desc);
        return doc;
    }

    /** @return the types of the characteristics directly under the document's root */
    public static String[] getCharacteristicTypes(XmlDoc doc) {
        List<String> types = new ArrayList<String>();
        Element root = doc.getDocument().getDocumentElement();
        if (root != null) {
            for (Element characteristic : elements(root.getChildNodes(), CHARACTERISTIC)) {
                types.add(characteristic.getAttribute("type"));
            }
        }
        return types.toArray(new String[0]);
    }

    /** @return the names of the parm-query elements inside the characteristic of that type */
    public static String[] getParmQueryTypes(XmlDoc doc, String type) {
        List<String> names = new ArrayList<String>();
        Element characteristic = findCharacteristic(doc, type);
        if (characteristic != null) {
            for (Element query : elements(characteristic.getElementsByTagName("parm-query"), null)) {
                names.add(query.getAttribute("name"));
            }
        }
        return names.toArray(new String[0]);
    }

    /** Answers each named parm-query with a parm holding the value at the same index. */
    public static XmlDoc convertParmQueriesDoc(XmlDoc doc, String[] names, String[] values) {
        for (Element query : elements(doc.getDocument().getElementsByTagName("parm-query"), null)) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(query.getAttribute("name"))) {
                    rename(query, "parm").setAttribute("value", values[i]);
                    break;
                }
            }
        }
        return doc;
    }

    /** Turns the named parm inside the characteristic of that type into a parm-error; a null value leaves the value as it is. */
    public static XmlDoc createParmErrorDoc(XmlDoc doc, String type, String parmName, String value, String desc) {
        Element parm = findParm(doc, type, parmName);
        if (parm != null) {
            Element error = rename(parm, "parm-error");
            if (value != null) {
                error.setAttribute("value", value);
            }
            error.setAttribute("desc", desc);
        }
        return doc;
    }

    /** Adds a characteristic-error of that type and desc with one parm-error per key, to a new document when doc is null. */
    public static XmlDoc genReturnXMLDoc(XmlDoc doc, String type, String desc, String[] keys, String[] values, String[] errors) {
        XmlDoc reply = doc != null ? doc : new XmlDoc(null);
        Document document = reply.getDocument();
        Element error = document.createElement(CHARACTERISTIC_ERROR);
        error.setAttribute("type", type);
        error.setAttribute("desc", desc);
        for (int i = 0; i < keys.length; i++) {
            Element parmError = document.createElement("parm-error");
            parmError.setAttribute("name", keys[i]);
            parmError.setAttribute("value", values[i]);
            parmError.setAttribute("desc", errors[i]);
            error.appendChild(parmError);
        }
        root(reply).appendChild(error);
        return reply;
    }

    private static Element root(XmlDoc doc) {
        Document document = doc.getDocument();
        if (document.getDocumentElement() == null) {
            document.appendChild(document.createElement(ROOT));
        }
        return document.getDocumentElement();
    }

    private static Element findCharacteristic(XmlDoc doc, String type) {
        for (Element characteristic : elements(doc.getDocument().getElementsByTagName(CHARACTERISTIC), null)) {
            if (type.equals(characteristic.getAttribute("type"))) {
                return characteristic;
            }
        }
        return null;
    }

    /** @return the parm of that name inside the characteristic of that type, or null */
    private static Element findParm(XmlDoc doc, String type, String parmName) {
        Element characteristic = findCharacteristic(doc, type);
        return characteristic == null ? null : findNamed(characteristic.getElementsByTagName("parm"), parmName);
    }

    private static Element findNamed(NodeList nodes, String name) {
        for (Element element : elements(nodes, null)) {
            if (name.equals(element.getAttribute("name"))) {
                return element;
            }
        }
        return null;
    }

    /** A snapshot of the elements in nodes, only those with that tag name unless it is null. */
    private static List<Element> elements(NodeList nodes, String tagName) {
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && (tagName == null || tagName.equals(((Element) nodes.item(i)).getTagName()))) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Element rename(Element element, String tagName) {
        return (Element) element.getOwnerDocument().renameNode(element, null, tagName);
    }
}
