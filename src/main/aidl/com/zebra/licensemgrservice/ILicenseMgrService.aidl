package com.zebra.licensemgrservice;

import com.zebra.licensemgrservice.FeatureDetail;
import com.zebra.licensemgrservice.LicenseMgrResults;
import com.zebra.licensemgrservice.LicenseSourceInfo;

/**
 * The license-manager service app's interface, as LicenseManager calls it.
 */
interface ILicenseMgrService {
    LicenseMgrResults LicenseMgrRefreshEntitlements();
    LicenseMgrResults LicenseMgrAcquireFeature(String featureName, String version, int count);
    LicenseMgrResults LicenseMgrReturnAllFeatures();
    List<FeatureDetail> LicenseMgrGetAvailableFeatures();
    LicenseMgrResults LicenseMgrActivateLicense(String activationID, int quantity);
    LicenseMgrResults LicenseMgrRefreshLicense(String activationID);
    LicenseMgrResults LicenseMgrReturnLicense(String activationID, int quantity);
    LicenseMgrResults LicenseMgrReturnLicensesForSource();
    LicenseMgrResults LicenseMgrSetLicenseSource(String serverType, String serverFriendlyName, String serverUrl);
    LicenseMgrResults LicenseMgrAddLicenseSource(String serverType, String serverName, String serverUrl);
    LicenseMgrResults LicenseMgrRemoveLicenseSource(String serverType, String serverName, String serverUrl);
    List<LicenseSourceInfo> LicenseMgrGetLicenseSources();
    List<LicenseSourceInfo> LicenseMgrGetLicenseSourcesForAid(String activationID);
    LicenseMgrResults LicenseMgrClearLicenseSources();
    LicenseMgrResults LicenseMgrIsPreactivatedLicense(String activationID);
    LicenseMgrResults LicenseMgrIsWindbackDetected();
    String LicenseMgrGetVersion();
    LicenseMgrResults LicenseMgrActivateOfflineLicense(in byte[] licenseData, int serverType);
}
