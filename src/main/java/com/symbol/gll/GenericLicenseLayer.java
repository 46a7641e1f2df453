package com.symbol.gll;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.symbol.gll.data.Feature;
import com.symbol.gll.data.QueryFeatureResponse;
import com.symbol.gll.xml.LicenseXmlReader;
import com.symbol.gll.xml.LicenseXmlWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * This class carries out the GLL license functionality.
 */
public class GenericLicenseLayer {

    private static final String PRIVATE_LICENSE_LOCATION = "/enterprise/device/settings/license/private/license.xml";
    private static final String VERSION = "1.0";
    private static final String LICENSE_PREFIX = "SIMULDC";
    private static final String TAG = "GLL";

    public GenericLicenseLayer() { }

    public String getVersion() {
        return GenericLicenseLayer.VERSION;
    }

    /**
     * This method reads the incoming blob, and if it is valid and has got no issues,
     * applies the license to the backend and returns true.
     * @param blob Base64 encoded license blob
     * @return true if license has been applied successfully, false otherwise
     */
    public boolean applyLicense(String blob) {

        String[] results = null;
        boolean success = false;

        // First check if the writer is going to have permission
        if (checkPermission()){

            QueryFeatureResponse qryFeatureResponse = readLicense(blob);

            if (qryFeatureResponse != null) {
                Feature feature = (Feature) qryFeatureResponse.getListFeature().get(0);
                // check for validity
                if (feature != null) {
                    try {
                        results = checkLicense(feature.getCompanyName(), feature.getLicenseCode());
                    } catch (InvalidParameterException e) {
                        Log.e(TAG, "Invalid license param");
                    }
                }
                // check for consistency
                if (results != null) {
                    success = setLicense(feature);
                }
                if (!success) {
                    Log.d(TAG, "License probably already exists or invalid file supplied");
                }
            }
        }
        return success;
    }

    /**
     * This method is responsible for querying the device for all current licenses and returning them in
     * a QueryFeature response object.
     */
    public QueryFeatureResponse queryFeatures() {

       // read the license in the private folder and return a list of the features currently licensed on the device
        return readMainLicense();
    }


    /**
     * This method is responsible for querying the device whether it is licensed for the given feature.
     */
    public boolean isLicensed(String featureName) {

        boolean isLicensed = false;

        QueryFeatureResponse featureList = readMainLicense();

        if(featureList != null) {
            for (int i = 0; i < featureList.getListFeature().size(); i++) {

                if (featureList.getListFeature().get(i).getFeatureName().equals(featureName)) {

                    isLicensed = true;

                }
            }
        }
        return isLicensed;
    }


    /**
     * This method is responsible for removing/uninstalling a particular feature's license.
     */
    public boolean removeLicense(String featureName) {

        boolean isRemoved = false;

        if (checkPermission()) {

            QueryFeatureResponse featureList = readMainLicense();

            if (featureList != null) {
                for (int i = 0; i < featureList.getListFeature().size(); i++) {

                    if (featureList.getListFeature().get(i).getFeatureName().equals(featureName)) {

                        LicenseXmlWriter licenseXmlMain = new LicenseXmlWriter(PRIVATE_LICENSE_LOCATION);
                        licenseXmlMain.removeLicense(featureList.getListFeature().get(i));
                        isRemoved = true;
                    }
                }
            }
        }
        return isRemoved;
    }


    /**
     * Checks whether the calling app is one of the known demo/test packages.
     *
     * @return TRUE if app is a demo version
     */
    public boolean isDemoLicense(Context appContext) {

        boolean isDemo = false;

        if (appContext.getPackageName().equals("com.symbol.simulscan.demo") || appContext.getPackageName().equals("com.symbol.simulscan.eng") || appContext.getPackageName().equals("com.symbol.sscameratest") || appContext.getPackageName().equals("com.symbol.simulscantest")) {
            isDemo = true;
        }

        return isDemo;
    }

    /**
     * Decodes the given license blob and parses the contained license XML.
     * @param blob encoded license string provided
     * @return QueryFeatureResponse object parsed from the license, null if it could not be decoded or parsed
     */
    private QueryFeatureResponse readLicense(String blob){

        QueryFeatureResponse queryFeatureResponse = null;

        String decodedString = decodeLicense(blob);


        if (decodedString != null){
            InputStream licenseInputStream = new ByteArrayInputStream(decodedString.getBytes(StandardCharsets.UTF_8));
            LicenseXmlReader xmlInput = new LicenseXmlReader(licenseInputStream);
            if (xmlInput.parse()) {
                queryFeatureResponse = xmlInput.getLicenseInput();
            }
        }

        return queryFeatureResponse;
    }

    private QueryFeatureResponse readMainLicense(){

        QueryFeatureResponse queryFeatureResponse = null;

        LicenseXmlReader xmlInput = new LicenseXmlReader(PRIVATE_LICENSE_LOCATION);

        if (xmlInput.parse()){
            queryFeatureResponse = xmlInput.getLicenseInput();
        }

        return queryFeatureResponse;
    }

    /**
     * Will attempt to create or update the main license in the private folder
     * @param feature feature to be added to the main license
     */
    private boolean setLicense(Feature feature){

        Feature tempFeature;
        boolean isSet = false;
        File mainLicenseFile = new File(PRIVATE_LICENSE_LOCATION);
        LicenseXmlWriter licenseXmlMain = new LicenseXmlWriter(PRIVATE_LICENSE_LOCATION);

        if(mainLicenseFile.exists()){
            QueryFeatureResponse qryFeatureResponse = readMainLicense();
            tempFeature = feature;
            if(qryFeatureResponse!=null) {
                for (int i = 0; i < qryFeatureResponse.getListFeature().size(); i++) {
                    if (qryFeatureResponse.getListFeature().get(i).getFeatureName().equalsIgnoreCase(feature.getFeatureName())) {
                        tempFeature = null;
                        break;
                    }
                    tempFeature = feature;
                }
            }

            if(tempFeature != null){
                licenseXmlMain.updateMainLicense(feature);
                isSet = true;
            }

        } else {
            licenseXmlMain.createMainLicense(feature);
            isSet = true;
        }
        return isSet;
    }

    /**
     * Checks the license code against the DIN derived from the device serial
     * @param licenseName license (company) name the checksum is computed from
     * @param regCode given registration key which is decrypted with the device DIN
     * @return String array containing the license name and the decoded registration code
     * @throws InvalidParameterException - thrown if any of the errors exists in the given license.
     */
    private String[] checkLicense(String licenseName, String regCode) throws InvalidParameterException {

        String deviceSerial = getHexSerial();

        // get DIN from device serial
        String deviceDIN = getDin(deviceSerial);

        return (checkLicense(licenseName, regCode, deviceDIN));

    }

    private static String[] checkLicense(String licenseName, String regCode, String deviceDIN)
            throws InvalidParameterException {

        String[] licenseStr = new String[2];
        String checksum;
        String decryptedDIN;
        int total = 0;
        String din = deviceDIN;

        for (char chara : licenseName.toCharArray()) {
            total += (int) chara;
        }
        checksum = String.format("%03X:", total);


        if (din == null) {
            throw new InvalidParameterException("SIMULDC license_error_match");
        }

        try {
            licenseStr = decryptDinAndDecodeLicense(regCode, din);
        }   catch (NumberFormatException ex) {
            throw new InvalidParameterException("SIMULDC_license_ex_invalid_chars_reg");
        }
        decryptedDIN = licenseStr[0];
        if (decryptedDIN.length() < 4 ) { throw new InvalidParameterException("SIMULDC_license_error_match"); }

        String licenseKey;
        if (!checksum.equals(decryptedDIN.substring(0, 4))) {
            // license check failed, try a corperate license
            din = "CORPERATELICENSE";

            try {
                licenseStr = decryptDinAndDecodeLicense(regCode, din);
            }   catch (NumberFormatException ex) {
                throw new InvalidParameterException("SIMULDC_license_ex_invalid_chars_reg");
            }
            decryptedDIN = licenseStr[0];
            if (!checksum.equals(decryptedDIN.substring(0, 4))) {
                throw new InvalidParameterException("SIMULDC_license_error_match");
            }
            licenseKey = "SIMULDC" + Integer.toString(1) + "_0O0";
        }
        else { licenseKey = "SIMULDC" + Integer.toString(1) + "_0_0"; }

        if (!decryptedDIN.substring(4).equals(licenseKey)) throw new InvalidParameterException("SIMULDC_license_error_match");

        String returnStrings[] = new String[2];
        returnStrings[0] = licenseName;
        returnStrings[1] = licenseStr[1];

        return returnStrings;
    }

    private static String[] decryptDinAndDecodeLicense(String code, String din) throws NumberFormatException {

        int x = 0;
        char[] codeArray = code.toCharArray();
        for (int i = 0; i < codeArray.length - 1; i+=2) {
            long parsedStringLong = Long.parseLong("" + codeArray[i] + codeArray[i+1], 16);
            codeArray[x++] = (char) parsedStringLong;
        }
        String decoded = new String(codeArray);
        StringBuffer decrypted = new StringBuffer();
        int dinLen = din.length();

        for (int i = 0; i < x; i++) {
            char special = din.charAt(
                    (i % dinLen) - (((1 % dinLen) + i) == 0 ? dinLen : 0)
            );

            char decryptedChar = (char) (decoded.charAt(i) ^ special);
            decrypted.append(decryptedChar);
        }

        String[] returnArray = {decrypted.toString(), decoded};

        return returnArray;
    }



    /**
     * Returns DIN from device serial number
     * @param hexSerialNum String
     * @return String DIN converted from hex serial num
     */
    private static String getDin(String hexSerialNum) throws InvalidParameterException {

        int[] hex;
        int[] din1;
        String din1S;
        int[] din2;
        String din2S;
        String din;
        StringBuffer reverse;

        try {
            reverse = new StringBuffer();
            String intermediate;
            int last = hexSerialNum.length() - 2;
            for (int i = last ; i >= 0; i-=2){

                intermediate = hexSerialNum.substring(i, i + 2);
                reverse.append(intermediate);

            }

            intermediate = reverse.toString();
            hex = hexStringToIntArray(intermediate.toCharArray());

        } catch (NumberFormatException e) {
            throw new InvalidParameterException("SIMULDC_license_log_serial_not_hex");
        }

        din1 = Arrays.copyOfRange(hex, 0, 10);
        din2 = Arrays.copyOfRange(hex, 10, 20);
        din1S = hexToBase64(din1);
        din2S = hexToBase64(din2);

        din = (din1S.substring(3) + din2S.substring(3)).toString();  // drop the leading padding characters of each block
        return din;
    }

    /**
     * Converts each character of the hex string to its int value
     *
     * @param charArray char array of the hex serial string
     * @return a hex int array of the hex serial string that was input
     * @throws NumberFormatException if any of the characters are not valid hexadecimal values
     */
    private static int[] hexStringToIntArray (char[] charArray) throws NumberFormatException {

        int[] returnArray = new int[charArray.length];
        int i = 0;

        for (char hex: charArray) {
            returnArray[i++] = Integer.parseInt("" + hex, 16);
        }

        return returnArray;
    }

    /**
     * Left-pads the hex digits to 16 and encodes them with a custom 64 character alphabet
     *
     * @param input a int array of hex digits to be converted to a string
     * @return The input array represented in a string
     */
    private static String hexToBase64(int[] input) {
        char[] base64Chars =
                {
                        '@','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N',
                        '$','P','Q','R','S','T','U','V','W','X','Y','Z','-','a','b','c','d','e','f','g','h','i','j','k',
                        'l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','*'
                };

        int[] pad = new int[16];
        Arrays.fill(pad, 0);

        for (int i = input.length - 1, j = 15; i >= 0; i--, j--) {
            pad[j] = input[i];
        }

        StringBuffer returnStr = new StringBuffer("" + base64Chars[pad[0]]);

        for (int i = 1; i < pad.length; i += 3) {
            int x = pad[i+2];
            int y = pad[i+1] << 4;
            int z = pad[i] << 8;
            int hexBuf = x + y + z;
            int upper = hexBuf >> 6;
            int lower = hexBuf - (upper << 6);
            returnStr.append("" + base64Chars[upper] + base64Chars[lower]);

        }

        return returnStr.toString();
    }

    private String getHexSerial() {
        String serial = Build.MODEL + "_" + Build.SERIAL;
        char[] chrArray = serial.toCharArray();

        int[] intArray = new int[chrArray.length];
        StringBuffer hexSerial = new StringBuffer();

        for (int i = 0; i < chrArray.length; i++) {
            intArray[i] = (int) chrArray[i];
            hexSerial.append(Integer.toHexString(intArray[i]));
        }

        return hexSerial.toString();
    }

    /**
     * Check if the current application has the right permissions to read and write to the folder
     * created for the licenses by the OEM.
     * @return TRUE if allowed to read and write to the folder, FALSE otherwise.
     */
    private boolean checkPermission(){

        boolean isPermitted = false;
        File licenseFile = new File("/enterprise/device/settings/license/private/");

        if(licenseFile.canRead() && licenseFile.canWrite()){
            isPermitted = true;
        }  else {
            Log.e(TAG,"No access to the Enterprise folder");
        }

        return isPermitted;
    }

    /**
     * Decodes the passed string using the Base64 decode
     * @param blob Base64 encoded license blob
     * @return the decoded Sting of type XML, null if IllegalArgumentException occurs
     */
    private String decodeLicense(String blob) {

        String licenseStr;

        try {
            byte[] strEncoded = Base64.decode(blob.getBytes(), Base64.DEFAULT);
            licenseStr = new String(strEncoded);
        } catch (IllegalArgumentException e) {
            Log.e(TAG , "Illegal Argument Exception");
            licenseStr = null;
        }

        return licenseStr;
    }

}
