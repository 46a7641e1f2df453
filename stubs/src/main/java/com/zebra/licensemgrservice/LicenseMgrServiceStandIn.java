/*
 * Stand-in for the license-manager service app (package com.zebra.licensemgrservice), which talks
 * to licence servers and can't be had. As a licence server it always refuses: nothing was ever
 * activated and no feature is available. Its license sources are local configuration and are kept
 * for real, in memory.
 */
package com.zebra.licensemgrservice;

import com.zebra.licensemgrservice.LicenseMgrResults.STATUS_CODE;

import java.util.ArrayList;
import java.util.List;

public class LicenseMgrServiceStandIn extends ILicenseMgrService.Stub {

    private static final String VERSION = "stand-in 1.0";

    private final List<LicenseSourceInfo> mSources = new ArrayList<LicenseSourceInfo>();
    private int mNextInstanceId = 1;

    @Override
    public LicenseMgrResults LicenseMgrRefreshEntitlements() {
        return result(STATUS_CODE.LICENSE_NOT_ACTIVATED);
    }

    @Override
    public LicenseMgrResults LicenseMgrAcquireFeature(String featureName, String version, int count) {
        return result(STATUS_CODE.LICENSE_FEATURE_NOT_FOUND);
    }

    @Override
    public LicenseMgrResults LicenseMgrReturnAllFeatures() {
        return result(STATUS_CODE.LICENSE_NOT_ACTIVATED);
    }

    @Override
    public List<FeatureDetail> LicenseMgrGetAvailableFeatures() {
        return new ArrayList<FeatureDetail>();
    }

    @Override
    public LicenseMgrResults LicenseMgrActivateLicense(String activationID, int quantity) {
        return result(STATUS_CODE.LICENSE_FAILURE);
    }

    @Override
    public LicenseMgrResults LicenseMgrRefreshLicense(String activationID) {
        return result(STATUS_CODE.LICENSE_NOT_ACTIVATED);
    }

    @Override
    public LicenseMgrResults LicenseMgrReturnLicense(String activationID, int quantity) {
        return result(STATUS_CODE.LICENSE_NOT_ACTIVATED);
    }

    @Override
    public LicenseMgrResults LicenseMgrReturnLicensesForSource() {
        return result(STATUS_CODE.LICENSE_NOT_ACTIVATED);
    }

    /**
     * Adds the source when absent. Which source is current changes nothing here, as every
     * activation is refused.
     */
    @Override
    public LicenseMgrResults LicenseMgrSetLicenseSource(String serverType, String serverFriendlyName, String serverUrl) {
        STATUS_CODE added = add(serverType, serverFriendlyName, serverUrl);
        return result(added == STATUS_CODE.LICENSE_SOURCE_EXISTS ? STATUS_CODE.LICENSE_SUCCESS : added);
    }

    @Override
    public LicenseMgrResults LicenseMgrAddLicenseSource(String serverType, String serverName, String serverUrl) {
        return result(add(serverType, serverName, serverUrl));
    }

    @Override
    public LicenseMgrResults LicenseMgrRemoveLicenseSource(String serverType, String serverName, String serverUrl) {
        LicenseSourceInfo source = find(serverName, serverUrl);
        if (source == null) {
            return result(STATUS_CODE.LICENSE_FAILURE);
        }
        mSources.remove(source);
        return result(STATUS_CODE.LICENSE_SUCCESS);
    }

    @Override
    public List<LicenseSourceInfo> LicenseMgrGetLicenseSources() {
        return new ArrayList<LicenseSourceInfo>(mSources);
    }

    @Override
    public List<LicenseSourceInfo> LicenseMgrGetLicenseSourcesForAid(String activationID) {
        return new ArrayList<LicenseSourceInfo>();
    }

    @Override
    public LicenseMgrResults LicenseMgrClearLicenseSources() {
        mSources.clear();
        return result(STATUS_CODE.LICENSE_SUCCESS);
    }

    @Override
    public LicenseMgrResults LicenseMgrIsPreactivatedLicense(String activationID) {
        return result(STATUS_CODE.LICENSE_FAILURE);
    }

    @Override
    public LicenseMgrResults LicenseMgrIsWindbackDetected() {
        return result(STATUS_CODE.LICENSE_SUCCESS);
    }

    @Override
    public String LicenseMgrGetVersion() {
        return VERSION;
    }

    @Override
    public LicenseMgrResults LicenseMgrActivateOfflineLicense(byte[] licenseData, int serverType) {
        return result(STATUS_CODE.LICENSE_FAILURE);
    }

    private STATUS_CODE add(String serverType, String name, String url) {
        if (isEmpty(name) || isEmpty(url)) {
            return STATUS_CODE.LICENSE_INVALID_INPUT;
        }
        if (find(name, url) != null) {
            return STATUS_CODE.LICENSE_SOURCE_EXISTS;
        }
        for (LicenseSourceInfo source : mSources) {
            if (source.getServerFriendlyName().equalsIgnoreCase(name)) {
                return STATUS_CODE.LICENSE_SOURCE_NAME_EXISTS;
            }
            if (source.getServerURL().equals(url)) {
                return STATUS_CODE.LICENSE_SOURCE_URL_EXISTS;
            }
        }
        mSources.add(new LicenseSourceInfo(serverType, url, name, mNextInstanceId++));
        return STATUS_CODE.LICENSE_SUCCESS;
    }

    private LicenseSourceInfo find(String name, String url) {
        for (LicenseSourceInfo source : mSources) {
            if (source.getServerFriendlyName().equalsIgnoreCase(name) && source.getServerURL().equals(url)) {
                return source;
            }
        }
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    private static LicenseMgrResults result(STATUS_CODE code) {
        LicenseMgrResults results = new LicenseMgrResults();
        results.statusCode = code;
        return results;
    }
}
