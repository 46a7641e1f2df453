package com.symbol.gll.xml;

import com.symbol.gll.data.Feature;
import com.symbol.gll.data.QueryFeatureResponse;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @class LicenseXmlReader
 * Reads the features of a license document in the format LicenseXmlWriter writes.
 */
public class LicenseXmlReader extends XmlReader {

    private QueryFeatureResponse mLicenseInput;

    public LicenseXmlReader(String filePath) {
        super(filePath);
    }

    public LicenseXmlReader(InputStream licenseInputStream) {
        super(licenseInputStream);
    }

    /**
     * Reads every feature element of the document.
     * @return true if the document holds at least one feature, false otherwise
     */
    @Override
    public boolean fillData(Document doc) {

        QueryFeatureResponse response = new QueryFeatureResponse();
        NodeList features = doc.getElementsByTagName("feature");

        for (int i = 0; i < features.getLength(); i++) {
            Element featureElement = (Element) features.item(i);
            Feature feature = new Feature();
            feature.setFeatureName(featureElement.getAttribute("name"));
            feature.setDeviceIdType(attribute(featureElement, "device_id", "type"));
            feature.setDeviceModelName(attribute(featureElement, "device_model", "name"));
            feature.setCompanyName(attribute(featureElement, "company", "name"));
            feature.setLicenseCode(attribute(featureElement, "licensecode", "value"));
            response.getListFeature().add(feature);
        }

        mLicenseInput = response;
        return !response.getListFeature().isEmpty();
    }

    public QueryFeatureResponse getLicenseInput() {
        return mLicenseInput;
    }

    /** @return the attribute of the first tagName element inside parent, or null when there is none */
    private static String attribute(Element parent, String tagName, String attributeName) {
        NodeList nodes = parent.getElementsByTagName(tagName);
        return nodes.getLength() > 0 ? ((Element) nodes.item(0)).getAttribute(attributeName) : null;
    }
}
