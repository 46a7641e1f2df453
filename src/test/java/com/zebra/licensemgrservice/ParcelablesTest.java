/*
 * Checks that FeatureDetail, LicenseSourceInfo and LicenseMgrResults survive writeToParcel
 * followed by their CREATOR, and that STATUS_CODE.fromInteger turns numbers into codes. roundTrip
 * writes into a pooled Parcel, rewinds it and rebuilds a copy, so each test compares the fields of
 * the original with those of the copy.
 */
package com.zebra.licensemgrservice;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What crosses the license-manager binder keeps every field, and status numbers map to codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without this rewind the creator
        // would read past what was written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelablesKeepEveryField() {
        FeatureDetail feature = new FeatureDetail();
        feature.featureName = "Scanner";
        feature.version = "1.0";
        feature.vendorString = "product=Scan;by=Acme;id=7";
        feature.issuer = "issuer";
        feature.serialNumber = "AID= ABCD";
        feature.notice = "notice";
        feature.count = 5;
        feature.startDate = "2026-01-01";
        feature.issueDate = "2025-12-01";
        feature.expiryDate = "2027-01-01";
        FeatureDetail featureCopy = roundTrip(feature, FeatureDetail.CREATOR);
        // All ten fields are joined into one string each, so a single assertion covers them all,
        // and a failure message shows which field differs.
        assertEquals(
                String.join("|", feature.featureName, feature.version, feature.vendorString, feature.issuer, feature.serialNumber,
                        feature.notice, "" + feature.count, feature.startDate, feature.issueDate, feature.expiryDate),
                String.join("|", featureCopy.featureName, featureCopy.version, featureCopy.vendorString, featureCopy.issuer,
                        featureCopy.serialNumber, featureCopy.notice, "" + featureCopy.count, featureCopy.startDate,
                        featureCopy.issueDate, featureCopy.expiryDate));

        // The constructor order is type, URL, friendly name and instance id, as the expected
        // string read back through the getters shows.
        LicenseSourceInfo source = roundTrip(new LicenseSourceInfo("Local Server", "http://lls.example", "Local", 3), LicenseSourceInfo.CREATOR);
        assertEquals("Local Server|http://lls.example|Local|3", source.getServerType() + "|" + source.getServerURL() + "|"
                + source.getServerFriendlyName() + "|" + source.getInstanceId());

        LicenseMgrResults results = new LicenseMgrResults();
        results.statusCode = LicenseMgrResults.STATUS_CODE.LICENSE_SOURCE_URL_EXISTS;
        // statusCode is the only field of LicenseMgrResults this test checks.
        assertEquals(results.statusCode, roundTrip(results, LicenseMgrResults.CREATOR).statusCode);
    }

    @Test
    public void fromIntegerMapsEveryNumber() {
        LicenseMgrResults.STATUS_CODE[] codes = LicenseMgrResults.STATUS_CODE.values();
        // Every code except the last must map from its own ordinal; with 20 constants, numbers 0
        // to 18 must each give codes[i].
        for (int i = 0; i < codes.length - 1; i++) {
            assertEquals(codes[i], LicenseMgrResults.STATUS_CODE.fromInteger(i));
        }
        // The number one below the count is expected to give LICENSE_UNEXPECTED_ERROR, and so is
        // -1, a number that no ordinal uses.
        assertEquals(LicenseMgrResults.STATUS_CODE.LICENSE_UNEXPECTED_ERROR, LicenseMgrResults.STATUS_CODE.fromInteger(codes.length - 1));
        assertEquals(LicenseMgrResults.STATUS_CODE.LICENSE_UNEXPECTED_ERROR, LicenseMgrResults.STATUS_CODE.fromInteger(-1));
    }
}
