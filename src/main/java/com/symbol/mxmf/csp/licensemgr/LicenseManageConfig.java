/*
 * Decodes a Base64 string holding a parcel-serialized Bundle of configuration keys and carries out
 * one license operation through the LicenseManager given to the constructor, returning a status
 * string built by WriteXml. processLicenseManagedConfig turns the string into a Bundle with
 * convertToBundle, and resolveOperation then picks the operation only from the exact set of keys
 * present, by comparing it against nine fixed key lists. The chosen case checks the action, method
 * and ID values, selects or registers a license source, and then calls activate, refresh, return
 * or return-all, or stops early with a failure token. Cases that reach a service call set one of
 * four flags, and that flag picks the table that maps the final LicenseMgrResults status code to a
 * result token. The key lists and the WriteXml instance are shared mutable fields that are sorted
 * or replaced on every call.
 */
package com.symbol.mxmf.csp.licensemgr;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import com.zebra.licensemgrapi.LicenseManager;
import com.zebra.licensemgrservice.LicenseMgrResults;
import com.zebra.licensemgrservice.LicenseSourceInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LicenseManageConfig {
    /**
     * Bundle key names. Each of the sixteen constants here appears in at least one key list below.
     * Which operation runs depends only on which keys are present, not on their values. Values are
     * read later with getString, and a key that is absent reads as null.
     */
    private static final String LICENSE_ACTION = "zebraLicenseAction";
    /**
     * Value "1" means standard-server activation, "2" custom-server activation and "3" activation
     * from a local file. Each activation case checks that this value agrees with the key set that
     * selected it.
     */
    private static final String LICENSE_METHOD = "zebraLicenseActionActivateLicenseMethod";
    /**
     * The same ID key serves standard and custom activation. Its value must be 39 characters long
     * and match the four-character, dash-separated block pattern checked in
     * processLicenseManagedConfig.
     */
    private static final String LICENSE_ACTIVATIONID = "zebraLicenseActionActivateLicenseMethodFromServerAidValue";
    private static final String LICENSE_REFRESHID = "zebraLicenseActionRefreshLicenseAidValue";
    private static final String LICENSE_RETURNID = "zebraLicenseActionReturnLicenseAidValue";
    /**
     * Value "1" selects the Production Cloud direct source built from PROD_CLOUD_URL. Value "2"
     * selects the Test Cloud direct source built from TEST_CLOUD_URL. Any other value fails with
     * INVALID_STANDARD_SERVER_TYPE.
     */
    private static final String LICENSE_STANDARD_SERVER = "zebraLicenseActionActivateLicenseMethodFromServerStandardClass";
    /**
     * Values "1" to "4" pick the server type string passed to AddLicenseSource and
     * SetLicenseSource: "Production Cloud Custom", "Test Cloud Custom", "Local Server" or "Custom
     * Cloud". The URL and friendly name are taken from the two keys that follow.
     */
    private static final String LICENSE_CUSTOM_SERVER = "zebraLicenseActionActivateLicenseMethodFromServerCustomClass";
    private static final String LICENSE_SERVER_URL = "zebraLicenseActionActivateLicenseMethodFromServerCustomUrl";
    private static final String LICENSE_SERVER_NAME = "zebraLicenseActionActivateLicenseMethodFromServerCustomFriendlyName";
    /**
     * A path on the device file system. readPreactivatedLicense reads the whole file at this path
     * into memory as the offline license blob.
     */
    private static final String LICENSE_FILE_PATH = "zebraLicenseActionActivateLicenseMethodFromLocalFilePathAndName";
    private static final String LICENSE_FILE_SOURCE = "zebraLicenseActionActivateLicenseMethodFromLocalFileSourceServerClass";
    /**
     * For a single-license return, "1" and "2" are only accepted with the standard key set and go
     * to the production or test direct source. "3" is only accepted with the custom key set, which
     * also carries a friendly name.
     */
    private static final String LICENSE_RETURN_SERVER_TYPE = "zebraLicenseActionReturnLicenseServerType";
    private static final String LICENSE_RETURN_SERVER_FRIENDLY_NAME = "zebraLicenseActionReturnLicenseServerTypeFriendlyName";
    /**
     * For returning all licenses, "1" and "2" are used with the standard key set and "3" with the
     * custom key set. This mirrors the single-return keys, but the action value expected is
     * "Reset".
     */
    private static final String LICENSE_RETURN_ALL_SERVER_TYPE = "zebraLicenseActionReturnAllLicensesServerType";
    private static final String LICENSE_RETURN_ALL_SERVER_FRIENDLY_NAME = "zebraLicenseActionReturnAllLicensesServerTypeFriendlyName";
    /**
     * Friendly name of the source to delete. It is matched case-insensitively against the
     * configured sources by getLicenseSourceInfo.
     */
    private static final String LICENSE_DELETE_SERVER_FRIENDLY_NAME = "zebraLicenseActionDeleteServerFriendlyName";

    /**
     * These two URLs build the two direct sources. The delete case also compares against them so
     * that neither default source can be removed.
     */
    private static final String PROD_CLOUD_URL = "https://licensing.example/flexnet/deviceservices";
    private static final String TEST_CLOUD_URL = "https://licensing-uat.example/flexnet/deviceservices";


    /**
     * All service calls in this class go through this manager. It is the only field that keeps the
     * same value across calls to processLicenseManagedConfig.
     */
    LicenseManageConfig(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /**
     * Each list is the exact key set of one operation. A Bundle matches only if it has every key
     * in the list and no other key. resolveOperation sorts these lists in place, which
     * Arrays.asList permits because sorting only sets elements and does not change the size.
     */
    private List<String> standardServerActivation = Arrays.asList(LICENSE_ACTION, LICENSE_METHOD, LICENSE_ACTIVATIONID, LICENSE_STANDARD_SERVER);
    private List<String> customServerActivation = Arrays.asList(LICENSE_ACTION, LICENSE_METHOD, LICENSE_ACTIVATIONID, LICENSE_CUSTOM_SERVER, LICENSE_SERVER_URL, LICENSE_SERVER_NAME);
    private List<String> preactivatedLicense = Arrays.asList(LICENSE_ACTION, LICENSE_METHOD, LICENSE_FILE_PATH, LICENSE_FILE_SOURCE);
    private List<String> refreshLicense = Arrays.asList(LICENSE_ACTION, LICENSE_REFRESHID);
    private List<String> returnLicenseStandardServer = Arrays.asList(LICENSE_ACTION, LICENSE_RETURN_SERVER_TYPE, LICENSE_RETURNID);
    private List<String> returnLicenseCustomServer = Arrays.asList(LICENSE_ACTION, LICENSE_RETURN_SERVER_TYPE, LICENSE_RETURN_SERVER_FRIENDLY_NAME, LICENSE_RETURNID);
    private List<String> returnAllLicensesStandardServer = Arrays.asList(LICENSE_ACTION, LICENSE_RETURN_ALL_SERVER_TYPE);
    private List<String> returnAllLicensesCustomServer = Arrays.asList(LICENSE_ACTION, LICENSE_RETURN_ALL_SERVER_TYPE, LICENSE_RETURN_ALL_SERVER_FRIENDLY_NAME);
    private List<String> deleteServer = Arrays.asList(LICENSE_ACTION, LICENSE_DELETE_SERVER_FRIENDLY_NAME);

    /**
     * Replaced with a new WriteXml at the start of every processLicenseManagedConfig call. Each
     * result string returned by that method comes from this instance.
     */
    private WriteXml writeXml = null;
    private LicenseManager licenseManager = null;

    /**
     * One constant for each key list, plus LICENSE_INVALID_OPERATION for a key set that matches
     * none of them.
     */
    private enum LICENSE_OPERATION {
        LICENSE_STANDARD_ACTIVATION,
        LICENSE_CUSTOM_ACTIVATION,
        LICENSE_PREACTIVATED,
        LICENSE_REFRESH,
        LICENSE_RETURN_STANDARD,
        LICENSE_RETURN_CUSTOM,
        LICENSE_RETURN_ALL_STANDARD,
        LICENSE_RETURN_ALL_CUSTOM,
        LICENSE_DELETE_SERVER,
        LICENSE_INVALID_OPERATION
    }

    /**
     * Maps a Bundle's key set to an operation by comparing it as a set. For example, the keys
     * {zebraLicenseActionRefreshLicenseAidValue, zebraLicenseAction}, in any order, sort into the
     * same order as refreshLicense and give LICENSE_REFRESH. Adding any extra key, even an empty
     * one, gives LICENSE_INVALID_OPERATION.
     */
    private LICENSE_OPERATION resolveOperation(List<String> inputBundleKeys){

        // Sorting both sides puts them in the same order, so List.equals works as a set
        // comparison. Without this step, the arbitrary order of the Bundle's keySet would make
        // equal key sets compare unequal. The field lists are sorted again on every call, which
        // changes nothing once they are in order.
        Collections.sort(inputBundleKeys);
        Collections.sort(standardServerActivation);
        Collections.sort(customServerActivation);
        Collections.sort(preactivatedLicense);
        Collections.sort(refreshLicense);
        Collections.sort(returnLicenseStandardServer);
        Collections.sort(returnLicenseCustomServer);
        Collections.sort(returnAllLicensesStandardServer);
        Collections.sort(returnAllLicensesCustomServer);
        Collections.sort(deleteServer);

        // The nine key lists are all different sets, so at most one can equal the input and the
        // order of the checks does not change the result. For example, a custom-activation Bundle
        // has two more keys than standardServerActivation, so it fails the first test and matches
        // the second.
        return standardServerActivation.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_STANDARD_ACTIVATION:
                customServerActivation.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_CUSTOM_ACTIVATION:
                preactivatedLicense.equals(inputBundleKeys)? LICENSE_OPERATION .LICENSE_PREACTIVATED:
                refreshLicense.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_REFRESH:
                returnLicenseStandardServer.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_RETURN_STANDARD:
                returnLicenseCustomServer.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_RETURN_CUSTOM:
                returnAllLicensesStandardServer.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_RETURN_ALL_STANDARD:
                returnAllLicensesCustomServer.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_RETURN_ALL_CUSTOM:
                deleteServer.equals(inputBundleKeys)? LICENSE_OPERATION.LICENSE_DELETE_SERVER:
                LICENSE_OPERATION.LICENSE_INVALID_OPERATION;
    }

    /**
     * Returns a WriteXml string in every case. Failures caught during validation return a failure
     * token at once. Successful service calls fall through to the status-code tables after the
     * switch, which turn results.statusCode into a passed or failed token.
     */
    public String processLicenseManagedConfig(String base64stringBundle) {
        Bundle mBundle;
        String s;
        LicenseMgrResults results = null;
        // A fresh WriteXml is created before any early return, so even the LICENSE_BUNDLE_EMPTY
        // failure below is built on a new instance.
        writeXml = new WriteXml();
        mBundle = convertToBundle(base64stringBundle);
        // Flags marking which family of result table applies. Each case sets its flag before
        // validating, but validation failures return immediately, so a flag only matters when the
        // case ends in break after a service call.
        int activate_license = 0;
        int refresh_license = 0;
        int return_license = 0;
        int return_all_license = 0;

        // A null Bundle, which comes from a null input string, and an empty Bundle are both
        // reported as LICENSE_BUNDLE_EMPTY. Inside this branch every key is read up front, and
        // getString returns null for keys that the chosen operation does not use.
        if (mBundle != null && mBundle.size()>0) {
            /* License Action same keyword for all operations */
            String licenseAction = mBundle.getString(LICENSE_ACTION);

            /* Same keyword for license method for all Activate options */
            final String licenseMethod = mBundle.getString(LICENSE_METHOD);

            /* Activation ID is same for all methods based on Bundle keys and acceptable values*/
            String activationId = mBundle.getString(LICENSE_ACTIVATIONID);

            /* Only for standard method of activation */
            final String standardLicenseSourceType = mBundle.getString(LICENSE_STANDARD_SERVER);

            /* keywords for Custom method of activation */
            String customLicenseSourceType = mBundle.getString(LICENSE_CUSTOM_SERVER);
            String licenseSourceURL = mBundle.getString(LICENSE_SERVER_URL);
            String licenseSourceName   = mBundle.getString(LICENSE_SERVER_NAME);

                /* Keywords for local file activation */
            String licenseFilePath = mBundle.getString(LICENSE_FILE_PATH);
            String fileLicenseSourceType = mBundle.getString(LICENSE_FILE_SOURCE);

                /* Keywords for refresh license */
            String refreshId = mBundle.getString(LICENSE_REFRESHID);

            /* Keywords for return with standard and custom sources. */
            String returnLicenseSourceType = mBundle.getString(LICENSE_RETURN_SERVER_TYPE);
            String returnLicenseSourceFriendlyName = mBundle.getString(LICENSE_RETURN_SERVER_FRIENDLY_NAME);
            String returnId = mBundle.getString(LICENSE_RETURNID);

            /* Keywords for return all with standard and custom sources. */
            String returnAllLicensesSourceType = mBundle.getString(LICENSE_RETURN_ALL_SERVER_TYPE);
            String returnAllLicensesSourceFriendlyName = mBundle.getString(LICENSE_RETURN_ALL_SERVER_FRIENDLY_NAME);

            /* Keywords for Delete License source */
            String deleteLicensesSourceFriendlyName = mBundle.getString(LICENSE_DELETE_SERVER_FRIENDLY_NAME);

            // The keys are copied into an ArrayList because resolveOperation sorts the list it
            // receives. Sorting a copy leaves the Bundle's own key set untouched.
            List<String> inputBundleKeys = new ArrayList<String>(mBundle.keySet());
            // The key set alone chooses the case. Each case then checks that the action value
            // matches the operation, so a Bundle with the right keys but a different action, such
            // as "Refresh" on activation keys, fails with INCOMPATIBLE_LICENSE_ACTION.
            switch (resolveOperation(inputBundleKeys)){
                case LICENSE_STANDARD_ACTIVATION:
                    // Set before any check so that, if activation is reached, the activation
                    // status table below is used to report the result.
                    activate_license = 1;
                    // Calling equals on the literal keeps a null action from throwing; a null
                    // action takes the INCOMPATIBLE_LICENSE_ACTION branch instead.
                    if("Activate".equals(licenseAction)){
                        // A standard key set that carries method "2" or "3" is rejected here, even
                        // though it matched standardServerActivation by its keys.
                        if(licenseMethod.equals("1")){
                            /* Standard Server Activation */
                            if(activationId != null && activationId.length()==39){
                                // The pattern is one block of four letters or digits followed by
                                // seven blocks of a dash and four more, which is 4 + 7 × 5 = 39
                                // characters. For example,
                                // "AAAA-BBBB-CCCC-DDDD-EEEE-FFFF-GGGG-HHHH" matches.
                                if (activationId.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")){
                                    // Type "1" makes the Production Cloud direct source current
                                    // before activating. Activation uses whichever source was set
                                    // last, so this call has to come first.
                                    if(standardLicenseSourceType.equals("1")){
                                        /* Attempt to Set Production Cloud Direct */
                                        results = licenseManager.SetLicenseSource("Production Cloud",
                                                "Production Cloud Direct", PROD_CLOUD_URL);
                                        // Activation is attempted only if setting the source
                                        // succeeded. Otherwise SET_SERVER_FAILED is returned and
                                        // activateLicense is never called.
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationId, 1);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                    else if(standardLicenseSourceType.equals("2")){
                                        /* Attempt to Set Test Cloud Direct */
                                        results = licenseManager.SetLicenseSource("Test Cloud",
                                                "Test Cloud Direct", TEST_CLOUD_URL);
                                        // The same sequence as type "1", but with the Test Cloud
                                        // direct source and TEST_CLOUD_URL.
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationId, 1);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                    else{
                                        // Any standard server type other than "1" or "2" ends
                                        // here, with no service call made.
                                        return writeXml.wLicenseFailed("INVALID_STANDARD_SERVER_TYPE");
                                    }
                                }
                                else{
                                    return writeXml.wLicenseFailed("INVALID_ACTIVATION_ID");
                                }
                            }
                            else{
                                return writeXml.wLicenseFailed("INVALID_ACTIVATION_ID_LENGTH");
                            }
                        }
                        else{
                            /* LicenseMethod Mismatch */
                            return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_METHOD");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is standard activation, action should be Activate */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    // Reached only after activateLicense has run, so results holds the activation
                    // status that the table after the switch translates.
                    break;
                // Custom activation first registers the named source with AddLicenseSource, then
                // makes it current with SetLicenseSource, then activates. Types "1" to "4" follow
                // the same sequence and differ only in the server type string.
                case LICENSE_CUSTOM_ACTIVATION:
                    activate_license = 1;
                    if("Activate".equals(licenseAction)){
                        // Method "2" is the only method value accepted with the custom key set.
                        if(licenseMethod.equals("2")){
                            /* Custom Server Activation */
                            if(activationId != null && activationId.length()==39){
                                if (activationId.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")){
                                    // The source name and URL come straight from the Bundle. A
                                    // null or malformed pair is left to AddLicenseSource, whose
                                    // LICENSE_INVALID_INPUT status maps to
                                    // INVALID_SERVER_URL_OR_NAME.
                                    if(customLicenseSourceType.equals("1")){
                                        /* Attempt to Add Product Cloud Custom Server */
                                        results = licenseManager.AddLicenseSource("Production Cloud Custom",
                                                licenseSourceName, licenseSourceURL);
                                        // Only LICENSE_SUCCESS and LICENSE_SOURCE_EXISTS go on to
                                        // set the source. Every other status returns a failure
                                        // token, and unlisted statuses fall to INVALID_SERVER.
                                        switch (results.statusCode) {
                                            case LICENSE_SUCCESS:
                                                /* New Server Info. Proceed normally */
                                                break;
                                            // Treating an existing identical source as success
                                            // means sending the same configuration again does not
                                            // fail at the registration step.
                                            case LICENSE_SOURCE_EXISTS:
                                                /* Server already added. Proceed normally */
                                                break;
                                            case LICENSE_FAILURE:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                            case LICENSE_INVALID_INPUT:
                                                return writeXml.wLicenseFailed("INVALID_SERVER_URL_OR_NAME");
                                            // A name already registered with a different URL, or a
                                            // URL already registered with a different name, is
                                            // refused rather than overwriting the existing source.
                                            case LICENSE_SOURCE_NAME_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_NAME_EXIST_WITH_DIFFERENT_URL");
                                            case LICENSE_SOURCE_URL_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_URL_EXIST_WITH_DIFFERENT_NAME");
                                            case LICENSE_SOURCE_MAX_REACHED:
                                                return writeXml.wLicenseFailed("MAXIMUM_SERVER_COUNT_REACHED");
                                            default:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                        }
                                        // The source must be made current after it is added,
                                        // because activateLicense acts on the current source. The
                                        // name and URL passed here are the same ones given to
                                        // AddLicenseSource.
                                        results = licenseManager.SetLicenseSource("Production Cloud Custom",
                                                                                    licenseSourceName, licenseSourceURL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationId, 1);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                    else if(customLicenseSourceType.equals("2")){
                                        /* Attempt to Add Test Cloud Custom Server */
                                        results = licenseManager.AddLicenseSource("Test Cloud Custom",
                                                licenseSourceName, licenseSourceURL );
                                        // The test-cloud custom variant; its status handling
                                        // matches the production branch above.
                                        switch (results.statusCode) {
                                            case LICENSE_SUCCESS:
                                                /* New Server Info. Proceed normally */
                                                break;
                                            case LICENSE_SOURCE_EXISTS:
                                                /* Server already added. Proceed normally */
                                                break;
                                            case LICENSE_FAILURE:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                            case LICENSE_INVALID_INPUT:
                                                return writeXml.wLicenseFailed("INVALID_SERVER_URL_OR_NAME");
                                            case LICENSE_SOURCE_NAME_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_NAME_EXIST_WITH_DIFFERENT_URL");
                                            case LICENSE_SOURCE_URL_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_URL_EXIST_WITH_DIFFERENT_NAME");
                                            case LICENSE_SOURCE_MAX_REACHED:
                                                return writeXml.wLicenseFailed("MAXIMUM_SERVER_COUNT_REACHED");
                                            default:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                        }
                                        results = licenseManager.SetLicenseSource("Test Cloud Custom",
                                                licenseSourceName, licenseSourceURL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationId, 1);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                    else if(customLicenseSourceType.equals("3")){
                                        /* Attempt to Add Local Server */
                                        results = licenseManager.AddLicenseSource("Local Server",
                                                licenseSourceName, licenseSourceURL);
                                        // The local-server variant; registration statuses are
                                        // handled the same way as for the other custom types.
                                        switch (results.statusCode) {
                                            case LICENSE_SUCCESS:
                                                /* New Server Info. Proceed normally */
                                                break;
                                            case LICENSE_SOURCE_EXISTS:
                                                /* Server already added. Proceed normally */
                                                break;
                                            case LICENSE_FAILURE:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                            case LICENSE_INVALID_INPUT:
                                                return writeXml.wLicenseFailed("INVALID_SERVER_URL_OR_NAME");
                                            case LICENSE_SOURCE_NAME_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_NAME_EXIST_WITH_DIFFERENT_URL");
                                            case LICENSE_SOURCE_URL_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_URL_EXIST_WITH_DIFFERENT_NAME");
                                            case LICENSE_SOURCE_MAX_REACHED:
                                                return writeXml.wLicenseFailed("MAXIMUM_SERVER_COUNT_REACHED");
                                            default:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                        }
                                        results = licenseManager.SetLicenseSource("Local Server",
                                                licenseSourceName, licenseSourceURL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationId, 1);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                    else if(customLicenseSourceType.equals("4")){
                                        /* Attempt to Add Custom Cloud Server */
                                        results = licenseManager.AddLicenseSource("Custom Cloud",
                                                licenseSourceName, licenseSourceURL);
                                        // The custom-cloud variant; only the server type string
                                        // passed to the service differs from the other three.
                                        switch (results.statusCode) {
                                            case LICENSE_SUCCESS:
                                                /* New Server Info. Proceed normally */
                                                break;
                                            case LICENSE_SOURCE_EXISTS:
                                                /* Server already added. Proceed normally */
                                                break;
                                            case LICENSE_FAILURE:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                            case LICENSE_INVALID_INPUT:
                                                return writeXml.wLicenseFailed("INVALID_SERVER_URL_OR_NAME");
                                            case LICENSE_SOURCE_NAME_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_NAME_EXIST_WITH_DIFFERENT_URL");
                                            case LICENSE_SOURCE_URL_EXISTS:
                                                return writeXml.wLicenseFailed("SERVER_URL_EXIST_WITH_DIFFERENT_NAME");
                                            case LICENSE_SOURCE_MAX_REACHED:
                                                return writeXml.wLicenseFailed("MAXIMUM_SERVER_COUNT_REACHED");
                                            default:
                                                return writeXml.wLicenseFailed("INVALID_SERVER");
                                        }
                                        results = licenseManager.SetLicenseSource("Custom Cloud",
                                                licenseSourceName, licenseSourceURL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationId, 1);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                    else{
                                        // Custom server types outside "1" to "4" are refused
                                        // before any source is added.
                                        return writeXml.wLicenseFailed("INVALID_CUSTOM_SERVER_TYPE");
                                    }
                                }
                                else{
                                    return writeXml.wLicenseFailed("INVALID_ACTIVATION_ID");
                                }
                            }
                            else{
                                return writeXml.wLicenseFailed("INVALID_ACTIVATION_ID_LENGTH");
                            }
                        }
                        else{
                            /* LicenseMethod Mismatch */
                            return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_METHOD");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is custom activation, action should be Activate */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    break;
                // Offline activation reads a license blob from a local file and passes it to
                // activateOfflineLicense, together with the server type chosen by the file source
                // key.
                case LICENSE_PREACTIVATED:
                    activate_license = 1;
                    if("Activate".equals(licenseAction)){
                        // Method "3" is the only method value accepted with the local-file key
                        // set.
                        if(licenseMethod.equals("3")){
                            // readPreactivatedLicense returns null only when the file cannot be
                            // opened. If reading the size fails it returns an empty array, which
                            // is reported as LICENSE_FILE_EMPTY below.
                            byte[] decodedblob = readPreactivatedLicense(licenseFilePath);
                            if(decodedblob != null){
                                // A file of 0 bytes, or one whose size could not be read, is
                                // refused here.
                                if(decodedblob.length > 0) {
                                    // The limit is inclusive: a 204000-byte file is accepted and a
                                    // 204001-byte file gets LICENSE_FILE_LENGHT_NOT_SUPPORTED. The
                                    // whole file is read into memory before this check runs.
                                    if(decodedblob.length <= 204000){
                                        // File source "1" maps to PRODUCTION_SERVER and "2" to
                                        // UAT_SERVER. Other values return INVALID_FILE_SOURCE_TYPE
                                        // without calling the service.
                                        if(fileLicenseSourceType.equals("1")){
                                            results = licenseManager.activateOfflineLicense(decodedblob, LicenseManager.LICENSE_SERVER_TYPE.PRODUCTION_SERVER);
                                        }
                                        else if(fileLicenseSourceType.equals("2")){
                                            results = licenseManager.activateOfflineLicense(decodedblob, LicenseManager.LICENSE_SERVER_TYPE.UAT_SERVER);
                                        }
                                        else{
                                            /*Invalid fileSource*/
                                            return writeXml.wLicenseFailed("INVALID_FILE_SOURCE_TYPE");
                                        }
                                    }
                                    else{
                                        /* License file length is longer than supported */
                                        return writeXml.wLicenseFailed("LICENSE_FILE_LENGHT_NOT_SUPPORTED");
                                    }
                                }
                                else{
                                    /* Empty License file */
                                    return writeXml.wLicenseFailed("LICENSE_FILE_EMPTY");
                                }
                            }
                            else{
                                /* License file not found in path provided. */
                                return writeXml.wLicenseFailed("LICENSE_FILE_NOT_FOUND");
                            }
                        }
                        else{
                            /* LicenseMethod Mismatch */
                            return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_METHOD");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is offline activation, action should be Activate */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    break;

                // Refresh checks the ID with the same 39-character rule as activation, and its
                // failures reuse the activation-ID token names. It calls refreshLicense without
                // selecting a source first.
                case LICENSE_REFRESH:
                    refresh_license = 1;
                    if("Refresh".equals(licenseAction)){
                        /* Refresh License */
                        if(refreshId != null && refreshId.length()==39){
                            if (refreshId.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")){
                                // Its status is translated by the refresh branch after the switch.
                                results = licenseManager.refreshLicense(refreshId);
                            }
                            else{
                                return writeXml.wLicenseFailed("INVALID_ACTIVATION_ID");
                            }
                        }
                        else{
                            return writeXml.wLicenseFailed("INVALID_ACTIVATION_ID_LENGTH");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is Refresh, action should be Refresh */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    break;
                // Standard return first checks that the ID is actually returnable, then sets the
                // chosen direct source, then calls returnLicense.
                case LICENSE_RETURN_STANDARD:
                    return_license = 1;
                    if("Return".equals(licenseAction)){
                        // The server type is validated before the ID, so a wrong type is reported
                        // even if the ID is also malformed.
                        if(returnLicenseSourceType.equals("1") || returnLicenseSourceType.equals("2")){
                            if(returnId != null && returnId.length()==39){
                                if (returnId.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")){

                                    // Whether a return is allowed depends on two facts: the
                                    // sources this ID was activated from, and whether the ID is a
                                    // preactivated license.
                                    List<LicenseSourceInfo> licenseSourcesforAID = licenseManager.getLicenseSourcesForAid(returnId);
                                    results = licenseManager.isPreactivatedLicense(returnId);
                                    // No sources together with LICENSE_FAILURE from
                                    // isPreactivatedLicense means the ID was never activated. No
                                    // sources together with LICENSE_SUCCESS means it came from a
                                    // file and cannot be returned. When at least one source
                                    // exists, both checks are passed over and the return goes
                                    // ahead.
                                    if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_FAILURE &&
                                            (licenseSourcesforAID == null || licenseSourcesforAID.size() == 0)){
                                        return writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED");
                                    }
                                    else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS &&
                                            (licenseSourcesforAID == null || licenseSourcesforAID.size() == 0)){
                                        return writeXml.wLicenseFailed("LICENSE_PREACTIVATED_CANNOT_BE_RETURNED");
                                    }

                                    // The server type here is already known to be "1" or "2" from
                                    // the check above, so one of these two branches always runs
                                    // and sets results.
                                    if(returnLicenseSourceType.equals("1")){
                                        /* Attempt to Set Production Cloud Direct */
                                        results = licenseManager.SetLicenseSource("Production Cloud",
                                                "Production Cloud Direct", PROD_CLOUD_URL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            // Return is attempted only once the direct source is
                                            // current, so the license is returned through the
                                            // source that was just set.
                                            results = licenseManager.returnLicense(returnId, 0);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                    else if(returnLicenseSourceType.equals("2")){
                                        /* Attempt to Set Test Cloud Direct */
                                        results = licenseManager.SetLicenseSource("Test Cloud",
                                                "Test Cloud Direct", TEST_CLOUD_URL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.returnLicense(returnId, 0);
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                        }
                                    }
                                }
                                else{
                                    return writeXml.wLicenseFailed("INVALID_RETURN_ID");
                                }
                            }
                            else{
                                return writeXml.wLicenseFailed("INVALID_RETURN_ID_LENGTH");
                            }
                        }
                        else{
                            /* invalid Return License source Type value*/
                            return writeXml.wLicenseFailed("INVALID_RETURN_LICENSE_STANDARD_SERVER_TYPE");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is Return, action should be Return */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    break;
                // Custom return requires server type "3" and a non-empty friendly name. It returns
                // the license through the source this ID was activated from whose friendly name
                // matches.
                case LICENSE_RETURN_CUSTOM:
                    return_license = 1;
                    if("Return".equals(licenseAction)){
                        if(returnLicenseSourceType.equals("3")){
                            if(returnId != null && returnId.length()==39){
                                if (returnId.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")){
                                    // A null or empty friendly name is rejected before any service
                                    // call.
                                    if(returnLicenseSourceFriendlyName != null && returnLicenseSourceFriendlyName.length() != 0){

                                        // The same never-activated and preactivated checks as the
                                        // standard return. They run before the loop so the loop
                                        // only runs when the ID has sources.
                                        List<LicenseSourceInfo> licenseSourcesforAID = licenseManager.getLicenseSourcesForAid(returnId);
                                        results = licenseManager.isPreactivatedLicense(returnId);
                                        if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_FAILURE &&
                                                (licenseSourcesforAID == null || licenseSourcesforAID.size() == 0)){
                                            return writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED");
                                        }
                                        else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS &&
                                                (licenseSourcesforAID == null || licenseSourcesforAID.size() == 0)){
                                            return writeXml.wLicenseFailed("LICENSE_PREACTIVATED_CANNOT_BE_RETURNED");
                                        }

                                        /* Boolean for License source error */
                                        boolean isLicenseSourceFound = false;

                                        /* iterate through license sources to find the requested source and return */
                                        for(LicenseSourceInfo licenseSourceInfo: licenseSourcesforAID ) {
                                            // The friendly name is compared case-insensitively.
                                            // Every matching source is set and used for a return,
                                            // so if two sources match, results holds the status
                                            // from the last one.
                                            if(licenseSourceInfo.getServerFriendlyName().equalsIgnoreCase(returnLicenseSourceFriendlyName)){
                                                isLicenseSourceFound = true;

                                                results = licenseManager.SetLicenseSource(licenseSourceInfo.getServerType(), licenseSourceInfo.getServerFriendlyName(),
                                                                                     licenseSourceInfo.getServerURL());
                                                if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                                    results = licenseManager.returnLicense(returnId, 0);
                                                }
                                                else{
                                                    return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                                }
                                            }
                                        }
                                        // No source for this ID had the requested name, so nothing
                                        // was returned and results still holds the
                                        // isPreactivatedLicense status; the explicit failure here
                                        // keeps that status from being reported.
                                        if(isLicenseSourceFound == false){
                                            return writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED_FROM_SELECTED_SERVER");
                                        }
                                    }
                                    else{
                                        /* Invalid Server Name */
                                        return writeXml.wLicenseFailed("INVALID_SERVER_NAME");
                                    }
                                }
                                else{
                                    return writeXml.wLicenseFailed("INVALID_RETURN_ID");
                                }
                            }
                            else{
                                return writeXml.wLicenseFailed("INVALID_RETURN_ID_LENGTH");
                            }
                        }
                        else{
                            /* invalid Return License source Type value*/
                            return writeXml.wLicenseFailed("INVALID_RETURN_LICENSE_CUSTOM_SERVER_TYPE");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is Return, action should be Return */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    break;
                // Return-all with a standard source sets the production or test direct source and
                // then returns every license held through it. It expects the action value "Reset".
                case LICENSE_RETURN_ALL_STANDARD:
                    return_all_license = 1;
                    if("Reset".equals(licenseAction)){
                        if(returnAllLicensesSourceType.equals("1") || returnAllLicensesSourceType.equals("2")){
                            if(returnAllLicensesSourceType.equals("1")){
                                /* Attempt to Set Production Cloud Direct */
                                results = licenseManager.SetLicenseSource("Production Cloud",
                                        "Production Cloud Direct", PROD_CLOUD_URL);
                                if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                    // returnLicensesForSource takes no arguments; it acts on the
                                    // source made current just above.
                                    results = licenseManager.returnLicensesForSource();
                                }
                                else{
                                    return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                }
                            }
                            else if(returnAllLicensesSourceType.equals("2")){
                                /* Attempt to Set Test Cloud Direct */
                                results = licenseManager.SetLicenseSource("Test Cloud",
                                        "Test Cloud Direct", TEST_CLOUD_URL);

                                if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                    // The test-cloud counterpart of the call above.
                                    results = licenseManager.returnLicensesForSource();
                                }
                                else{
                                    return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                }
                            }
                        }
                        else{
                            /* invalid Return All License source Type value*/
                            return writeXml.wLicenseFailed("INVALID_RETURN_ALL_LICENSES_STANDARD_SERVER_TYPE");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is Return All, action should be Reset */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    break;
                // Custom return-all finds the source by friendly name among all configured
                // sources, not among the sources of one ID, then sets it current and returns its
                // licenses.
                case LICENSE_RETURN_ALL_CUSTOM:
                    return_all_license = 1;
                    if("Reset".equals(licenseAction)){
                        if(returnAllLicensesSourceType.equals("3")) {
                            if(returnAllLicensesSourceFriendlyName != null && returnAllLicensesSourceFriendlyName.length() != 0){
                                // Null means no configured source has that name, compared
                                // case-insensitively. The service is not contacted further in that
                                // case.
                                LicenseSourceInfo licenseSourceInfo = getLicenseSourceInfo(returnAllLicensesSourceFriendlyName);
                                if(licenseSourceInfo == null){
                                    return writeXml.wLicenseFailed("SERVER_NOT_FOUND");
                                }
                                results = licenseManager.SetLicenseSource(licenseSourceInfo.getServerType(),
                                        licenseSourceInfo.getServerFriendlyName(), licenseSourceInfo.getServerURL());
                                if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                    results = licenseManager.returnLicensesForSource();
                                }
                                else{
                                    return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                                }

                            }
                            else{
                                /* Invalid Server Name */
                                return writeXml.wLicenseFailed("INVALID_SERVER_NAME");
                            }
                        }
                        else{
                            /* invalid Return All License source Type value*/
                            return writeXml.wLicenseFailed("INVALID_RETURN_ALL_LICENSES_CUSTOM_SERVER_TYPE");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is Return All, action should be Reset */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                    break;
                // Every path in this case returns, so no flag is set and the case never reaches
                // the status tables. The license action must be "DeleteLicenseSource".
                case LICENSE_DELETE_SERVER:
                    if("DeleteLicenseSource".equals(licenseAction)) {
                        if(deleteLicensesSourceFriendlyName != null && deleteLicensesSourceFriendlyName.length() != 0){
                            LicenseSourceInfo licenseSourceInfo = getLicenseSourceInfo(deleteLicensesSourceFriendlyName);
                            if(licenseSourceInfo == null){
                                return writeXml.wLicenseFailed("SERVER_NOT_FOUND");
                            }
                            else if(licenseSourceInfo.getServerURL().equals(PROD_CLOUD_URL) || licenseSourceInfo.getServerURL().equals(TEST_CLOUD_URL)){
                                return writeXml.wLicenseFailed("DELETE_DEFAULT_SERVER_NOT_ALLOWED");
                            }
                            // Deletion needs three steps in order: make the source current, return
                            // every license held through it, then remove it. Removal is only
                            // attempted once the return step has succeeded.
                            results = licenseManager.SetLicenseSource(licenseSourceInfo.getServerType(),
                                    licenseSourceInfo.getServerFriendlyName(), licenseSourceInfo.getServerURL());
                            if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                results = licenseManager.returnLicensesForSource();
                                // LICENSE_SUCCESS falls through into LICENSE_NOT_ACTIVATED, so a
                                // source with no activated licenses is removed just like one whose
                                // licenses were all returned.
                                switch (results.statusCode) {
                                    case LICENSE_SUCCESS:
                                    case LICENSE_NOT_ACTIVATED:
                                        // The source is removed using the type, name and URL read
                                        // from the configured entry, not the name as typed in the
                                        // Bundle, so differences in letter case do not matter.
                                        results = licenseManager.RemoveLicenseSource(licenseSourceInfo.getServerType(),
                                                licenseSourceInfo.getServerFriendlyName(), licenseSourceInfo.getServerURL());
                                        if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS ){
                                            return writeXml.wLicensePassed("DELETE_SERVER_SUCCESSFUL");
                                        }
                                        else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_DELETE_DEFAULT_SOURCE_NOT_ALLOWED ){
                                            return writeXml.wLicenseFailed("DELETE_DEFAULT_SERVER_NOT_ALLOWED");
                                        }
                                        else{
                                            return writeXml.wLicenseFailed("DELETE_SERVER_FAILED");
                                        }
                                    // Each of these return failures keeps the source in place;
                                    // RemoveLicenseSource is not called.
                                    case LICENSE_FAILURE:
                                        return writeXml.wLicenseFailed("RETURN_ALL_LICENSES_FOR_SERVER_FAILED");
                                    case LICENSE_CLOCK_WOUND_BACK:
                                        return writeXml.wLicenseFailed("CLOCK_WIND_BACK_DETECTED");
                                    case LICENSE_BLACKLISTED_LICENSE_EXISTS:
                                        return writeXml.wLicenseFailed("RESTRICTED_LICENSE_PRESENT_CANNOT_DELETE_SERVER");
                                    case LICENSE_NO_NETWORK_CONNECTION:
                                        return writeXml.wLicenseFailed("NO_NETWORK_CONNECTION");
                                    default:
                                        return writeXml.wLicenseFailed("RETURN_ALL_LICENSES_FOR_SERVER_FAILED");
                                }
                            }
                            else{
                                return writeXml.wLicenseFailed("SET_SERVER_FAILED");
                            }
                        }
                        else{
                            /* Invalid Server Name */
                            return writeXml.wLicenseFailed("INVALID_SERVER_NAME");
                        }
                    }
                    else{
                        /* LicenseAction missmatch. since operation is Delete License Source, action should be DeleteLicenseSource */
                        return writeXml.wLicenseFailed("INCOMPATIBLE_LICENSE_ACTION");
                    }
                // Reached when the key set matches none of the nine lists, including when a
                // required key is missing or an extra key is present.
                case LICENSE_INVALID_OPERATION:
                    return writeXml.wLicenseFailed("LICENSE_INCOMPATIBLE_INPUTS");
            }


        }
        else{
            // Both a null bundle, which comes from a null input string, and a bundle with no keys
            // end here.
            return writeXml.wLicenseFailed("LICENSE_BUNDLE_EMPTY");
        }

        /* if licenseAction is activate, check for result and build wxml message with respective status code */
        if(activate_license == 1){
            // Activation status table shared by server and file activation. Both
            // LICENSE_TRIAL_EXPIRED and LICENSE_RESPONSE_EXPIRED map to LICENSE_FILE_EXPIRED, and
            // any status not listed maps to ACTIVATE_LICENSE_FAILED.
            switch (results.statusCode) {
                case LICENSE_SUCCESS:
                    s = writeXml.wLicensePassed("ACTIVATE_LICENSE_SUCCESSFUL");
                    break;
                case LICENSE_FAILURE:
                    s = writeXml.wLicenseFailed("ACTIVATE_LICENSE_FAILED");
                    break;
                case LICENSE_INVALID_INPUT:
                    s = writeXml.wLicenseFailed("LICENSE_INVALID_INPUT");
                    break;
                case LICENSE_CLOCK_WOUND_BACK:
                    s = writeXml.wLicenseFailed("CLOCK_WIND_BACK_DETECTED");
                    break;
                case LICENSE_NO_NETWORK_CONNECTION:
                    s = writeXml.wLicenseFailed("NO_NETWORK_CONNECTION");
                    break;
                case LICENSE_SRV_EX_FAILED:
                    s = writeXml.wLicenseFailed("SERVER_COMMUNICATION_ERROR");
                    break;
                case LICENSE_TRIAL_EXPIRED:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_EXPIRED");
                    break;
                case LICENSE_TRIAL_ALREADY_LOADED:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_ALREADY_ACTIVATED");
                    break;
                case LICENSE_TRIAL_INVALID_ID:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_ID_INVALID");
                    break;
                case LICENSE_RESPONSE_STALE:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_STALE");
                    break;
                case LICENSE_RESPONSE_EXPIRED:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_EXPIRED");
                    break;
                case LICENSE_RESPONSE_HOSTID_MISMATCH:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_HOSTID_MISMATCH");
                    break;
                case LICENSE_RESPONSE_TYPE_INVALID:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_INVALID");
                    break;
                case LICENSE_FILE_MISMATCH:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_MISMATCH");
                    break;
                case LICENSE_FILE_CORRUPT:
                    s = writeXml.wLicenseFailed("LICENSE_FILE_CORRUPT");
                    break;
                case LICENSE_TEST_LICENSES_PRESENT_ON_DEVICE:
                    s = writeXml.wLicenseFailed("TEST_LICENSES_PRESENT_ON_DEVICE");
                    break;
                case LICENSE_PRODUCTION_LICENSES_PRESENT_ON_DEVICE:
                    s = writeXml.wLicenseFailed("PRODUCTION_LICENSES_PRESENT_ON_DEVICE");
                    break;
                case LICENSE_INVALID_SERVER_TYPE:
                    s = writeXml.wLicenseFailed("LICENSE_INVALID_SERVER_TYPE");
                    break;
                case LICENSE_ACTIVATION_ID_INVALID:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_INVALID");
                    break;
                case LICENSE_ACTIVATION_ID_UNAVAILABLE:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_UNAVAILABLE");
                    break;
                case LICENSE_DEVICE_ID_INVALID:
                    s = writeXml.wLicenseFailed("LICENSE_DEVICE_ID_INVALID");
                    break;
                case LICENSE_DEVICE_OBSOLETE:
                    s = writeXml.wLicenseFailed("LICENSE_DEVICE_OBSOLETE");
                    break;
                case LICENSE_ACTIVATION_ID_DENIED:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_DENIED");
                    break;
                case LICENSE_ACTIVATION_ID_EXPIRED:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_EXPIRED");
                    break;
                case LICENSE_ACTIVATION_ID_COUNT_INVALID:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_COUNT_INVALID");
                    break;
                case LICENSE_ACTIVATION_ID_COUNT_EXCEEDED:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_COUNT_EXCEEDED");
                    break;
                case LICENSE_ACTIVATION_ID_MISMATCH:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_MISMATCH");
                    break;
                case LICENSE_DEVICE_CREATE_FAILED:
                    s = writeXml.wLicenseFailed("LICENSE_DEVICE_CREATE_FAILED");
                    break;
                case LICENSE_ACTIVATION_ID_NOT_PERMITTED:
                    s = writeXml.wLicenseFailed("LICENSE_ACTIVATION_ID_NOT_PERMITTED");
                    break;
                default:
                    s = writeXml.wLicenseFailed("ACTIVATE_LICENSE_FAILED");
                    break;
            }
        }
        /* if licenseAction is Refresh, check for result and build wxml message with respective status code */
        else if(refresh_license == 1){
            // Only LICENSE_SUCCESS is reported as passed. LICENSE_PARTIAL_SUCCESS is reported
            // through wLicenseFailed, so a partial refresh counts as a failure.
            if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS){
                s =  writeXml.wLicensePassed("REFRESH_LICENSE_SUCCESSFUL");
            }
            else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_PARTIAL_SUCCESS){
                s = writeXml.wLicenseFailed("REFRESH_LICENSE_PARTIAL_SUCCESS");
            }
            else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_NOT_ACTIVATED){
                s = writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED");
            }
            else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_NO_NETWORK_CONNECTION){
                s = writeXml.wLicenseFailed("NO_NETWORK_CONNECTION");
            }
            else{
                s = writeXml.wLicenseFailed("REFRESH_LICENSE_FAILED");
            }
        }
        /* if licenseAction is Return, check for result and build wxml message with respective status code */
        else if(return_license == 1){
            // Return status table for both standard and custom returns. LICENSE_NOT_ACTIVATED is
            // reported as not activated from the selected server, because the return was made
            // through one specific source.
            switch (results.statusCode) {
                case LICENSE_SUCCESS:
                    s = writeXml.wLicensePassed("RETURN_LICENSE_SUCCESSFUL");
                    break;
                case LICENSE_FAILURE:
                    s = writeXml.wLicenseFailed("RETURN_LICENSE_FAILED");
                    break;
                case LICENSE_INVALID_INPUT:
                    s = writeXml.wLicenseFailed("LICENSE_INVALID_INPUT");
                    break;
                case LICENSE_NOT_ACTIVATED:
                    s = writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED_FROM_SELECTED_SERVER");
                    break;
                case LICENSE_BLACKLISTED_LICENSE_EXISTS:
                    s = writeXml.wLicenseFailed("RESTRICTED_LICENSE_CANNOT_BE_RETURNED");
                    break;
                case LICENSE_NO_NETWORK_CONNECTION:
                    s = writeXml.wLicenseFailed("NO_NETWORK_CONNECTION");
                    break;
                case LICENSE_SRV_EX_FAILED:
                    s = writeXml.wLicenseFailed("SERVER_COMMUNICATION_ERROR");
                    break;
                default:
                    s = writeXml.wLicenseFailed("RETURN_LICENSE_FAILED");
                    break;
            }
        }
        /* if licenseAction is Return All, check for result and build wxml message with respective status code */
        else if(return_all_license == 1){
            // Return-all status table. Here LICENSE_NOT_ACTIVATED means there was nothing to
            // return, so it maps to NO_LICENSES_ACTIVATED.
            switch (results.statusCode) {
                case LICENSE_SUCCESS:
                    s = writeXml.wLicensePassed("RETURN_ALL_LICENSE_SUCCESSFUL");
                    break;
                case LICENSE_FAILURE:
                    s = writeXml.wLicenseFailed("RETURN_ALL_LICENSE_FAILED");
                    break;
                case LICENSE_NOT_ACTIVATED:
                    s = writeXml.wLicenseFailed("NO_LICENSES_ACTIVATED");
                    break;
                case LICENSE_CLOCK_WOUND_BACK:
                    s = writeXml.wLicenseFailed("CLOCK_WIND_BACK_DETECTED");
                    break;
                case LICENSE_BLACKLISTED_LICENSE_EXISTS:
                    s = writeXml.wLicenseFailed("RESTRICTED_LICENSE_PRESENT_CANNOT_RETURN_ALL_LICENSES");
                    break;
                case LICENSE_NO_NETWORK_CONNECTION:
                    s = writeXml.wLicenseFailed("NO_NETWORK_CONNECTION");
                    break;
                default:
                    s = writeXml.wLicenseFailed("RETURN_ALL_LICENSE_FAILED");
            }
        }
        else{
            // Fallback for when no flag is set. Every switch case that ends in break sets one of
            // the four flags first.
            s = writeXml.wLicenseFailed("INVALID_LICENSE_ACTION");
        }

        // s is assigned in every branch of the chain above before being returned.
        return s;
    }

    /**
     * Reads the whole file into a byte array sized to the file channel's size. Returns null only
     * if the file cannot be opened. Errors after opening are logged and an array is still
     * returned.
     */
    private byte[] readPreactivatedLicense(String filepath){
        FileInputStream fis = null;
        byte[] data = null;
        long length = 0;
        try {
            // Opening failure is the only path that returns null, which the caller reports as
            // LICENSE_FILE_NOT_FOUND.
            fis = new FileInputStream(filepath);
        } catch (FileNotFoundException e) {
            Log.e("LicenseMgrService", "File Not Found");
            e.printStackTrace();
            return data;
        }
        try {
            // If the size cannot be read, length stays 0, so a 0-byte array is returned and the
            // caller reports LICENSE_FILE_EMPTY.
            length = fis.getChannel().size();
        } catch (IOException e) {
            Log.e("LicenseMgrService", "Unable to get length of license file");
            e.printStackTrace();
        }

        // The long size is cast to int to size the array. For a 1500-byte file the array holds
        // 1500 bytes.
        data = new byte[(int)length];
        try {
            // A single read call fills the array. If it throws, the array is returned anyway, with
            // its original zero bytes in any positions the read did not reach.
            fis.read(data);
        } catch (IOException e) {
            Log.e("LicenseMgrService", "File Read Failed");
            e.printStackTrace();
        }
        try {
            // The stream is closed on every path after a successful open. A close failure is only
            // logged and the data is still returned.
            fis.close();
        } catch (IOException e) {
            Log.e("LicenseMgrService", "File Close Failed");
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reverses a Bundle that was marshalled to bytes and Base64-encoded. Returns null when the
     * input string is null.
     */
    private Bundle convertToBundle(String serialized) {
        Bundle bundle = null;
        if (serialized != null) {
            final Parcel parcel = Parcel.obtain();
            try {
                // NO_WRAP matches input without line breaks. Base64.decode throws
                // IllegalArgumentException on malformed input, and because nothing here catches
                // it, it propagates out of processLicenseManagedConfig after the finally block
                // runs.
                byte[] data = Base64.decode(serialized, Base64.NO_WRAP);
                // Loads the raw bytes into the parcel. This leaves the read position after the
                // data.
                parcel.unmarshall(data, 0, data.length);
                // The position is rewound to 0 so that readBundle starts at the first byte rather
                // than where unmarshall left the position.
                parcel.setDataPosition(0);
                bundle = parcel.readBundle();
            } finally {
                // Recycling in finally returns the parcel to the pool even when decoding or
                // reading throws.
                parcel.recycle();
            }
        }
        return bundle;
    }

    /**
     * Looks up a configured source by friendly name across every source the manager reports.
     * Returns the first case-insensitive match, or null if there is none.
     */
    private LicenseSourceInfo getLicenseSourceInfo(String LicenseSourceName) {
        List<LicenseSourceInfo> licenseSources;
        LicenseSourceInfo licenseSourceInfo = null;
        licenseSources = licenseManager.getLicenseSources();
        // A null list from the service is treated like an empty one, and the caller reports
        // SERVER_NOT_FOUND.
        if (licenseSources == null) {
            /* no source is configured */
            return null;
        }

        /* iterate through licensesources and return the requested serverInfo */
        for(LicenseSourceInfo createdLicenseInfo: licenseSources) {
            // Case-insensitive, first match wins. For example, a requested name of "my server"
            // finds a source named "My Server", and later sources with the same name are never
            // examined.
            if(createdLicenseInfo.getServerFriendlyName().equalsIgnoreCase(LicenseSourceName)){
                licenseSourceInfo = createdLicenseInfo;
                break;
            }
        }
        return licenseSourceInfo;
    }


}
