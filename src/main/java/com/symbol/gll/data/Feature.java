package com.symbol.gll.data;

/**
 * One licensed feature, as it stands in a license XML document.
 */
public class Feature {

    private String mFeatureName;
    private String mDeviceIdType;
    private String mDeviceModelName;
    private String mCompanyName;
    private String mLicenseCode;

    public String getFeatureName() {
        return mFeatureName;
    }

    public void setFeatureName(String featureName) {
        mFeatureName = featureName;
    }

    public String getDeviceIdType() {
        return mDeviceIdType;
    }

    public void setDeviceIdType(String deviceIdType) {
        mDeviceIdType = deviceIdType;
    }

    /**
     * @return the device model name, or null when the license names none
     */
    public String getDeviceModelName() {
        return mDeviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        mDeviceModelName = deviceModelName;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getLicenseCode() {
        return mLicenseCode;
    }

    public void setLicenseCode(String licenseCode) {
        mLicenseCode = licenseCode;
    }
}
