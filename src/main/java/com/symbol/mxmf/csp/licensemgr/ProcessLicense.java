package com.symbol.mxmf.csp.licensemgr;

import android.util.Base64;

import com.symbol.gll.GenericLicenseLayer;
import com.symbol.gll.data.QueryFeatureResponse;
import com.symbol.gll.xml.LicenseXmlReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The service's bridge to the generic license layer for one request.
 */
public class ProcessLicense {

    private final GenericLicenseLayer mLicenseLayer = new GenericLicenseLayer();

    /**
     * Parses a decoded license XML.
     * @return its features, or null when it holds none or cannot be parsed
     */
    public QueryFeatureResponse pRetrieveFeatures(String licenseXml) {
        LicenseXmlReader reader = new LicenseXmlReader(new ByteArrayInputStream(licenseXml.getBytes(StandardCharsets.UTF_8)));
        return reader.parse() ? reader.getLicenseInput() : null;
    }

    /**
     * Applies a decoded license XML; the layer takes it Base64 encoded.
     */
    public boolean pApplyLicense(String licenseXml) {
        return mLicenseLayer.applyLicense(Base64.encodeToString(licenseXml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    public boolean pRemoveLicense(String featureName) {
        return mLicenseLayer.removeLicense(featureName);
    }

    public QueryFeatureResponse pReadMainLicense() {
        return mLicenseLayer.queryFeatures();
    }

    public boolean pIsLicensed(String featureName) {
        return mLicenseLayer.isLicensed(featureName);
    }
}
