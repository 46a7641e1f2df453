/*
 * Registers a license-management configuration handler with the device framework service, then
 * answers that framework's XML requests over a binder. onStartCommand binds to MxFrameworkService;
 * once connected, the registration XML read in onCreate is given a fresh ETV value and sent, and
 * the service then unbinds and stops itself. Requests arrive through onBind's binder, where
 * processXmlRequest checks the caller and the DSD version, then routes each request to
 * processLicenseQuery, processLicenseConfig or processXMLRequest. Configuration either applies and
 * removes license blobs through ProcessLicense, or drives activation, return, refresh and
 * license-source management through LicenseManager, or hands a bundle to LicenseManageConfig.
 * WriteXml renders every outcome as response XML. licenseManager exists only when the license
 * service package is installed, and checkLicenseManagerStatus gates every use of it.
 */
package com.symbol.mxmf.csp.licensemgr;

import static com.symbol.mxmf.csp.licensemgr.StartLicenseMgrService.DEBUG;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.symbol.gll.data.Feature;
import com.symbol.gll.data.QueryFeatureResponse;
import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.tool.getetv.SymbolSecurityManager;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;
import com.zebra.licensemgrapi.LicenseManager;
import com.zebra.licensemgrservice.FeatureDetail;
import com.zebra.licensemgrservice.LicenseMgrResults;
import com.zebra.licensemgrservice.LicenseSourceInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Android runs onCreate before onStartCommand or onBind, so the registration XML, the copied DSD
 * and licenseManager are in place before registration or any binder request reaches them.
 */
public class LicenseMgrService extends Service {
    
    private static final String TAG = "LicenseMgrService";
    private static final String LICENSE_MGR_SERVICE_PKG = "com.zebra.licensemgrservice";
    
    private static final String MX_FRAMEWORK_PKG = "com.symbol.mxmf";
    private static final String MX_FRAMEWORK_SERVICE_CLS = "com.symbol.mxmf.MxFrameworkService";
    
    /**
     * Passed unchanged to SymbolSecurityManager.getETV each time the registration XML is sent; no
     * other code here reads it.
     */
    private static String smPrivKey = "EC5ED862DEDDDCECD1DAD5F65A945A2BD1DDDDDDD9DCD85ED874EC5ED878DEDDDCDE5EDDDDDC70D8958BC230DCD67FBD746825CB2D7C353EDA7D95EE644285A988142153C4F253879EB8C8FD4DCD97618058E39817168CC60912EB632257C8038AABBEE95A975CDECC948EA238E0647F8389F5B7A9791B2A3C006B1EE92E82C1DF5BE9897A953E47E634A61F4D541730D526E97FE5CB98FCA246EB36CC0D6BF78EE3AFB1A589230C59EEAD5183C871C1B829681EC9875BB17D15D8115C8B1D31EACE63F33AEB7921855C0D3C7FFD9B801C8FD39F0F6428C70D8A7B20C28F32EF69B6C1EA4C54DE5A22FA1BC4D3D6228BDD825BBAFA54C3FC0F4C25B83275745782E1CFD279B3771B3A2DB31458A160383796F83DE8D5A63C9F7C5AEC45C059A97261C5C6456BDEDFDDDCDDDE5EDDDCF0DD48657FDD5DF5EB52228B21256CF5C4B0B45D12AAC5BC259905DC3691EB985ED0E46501784C6AE6D4FD7427A27CC0D712ED6CB92A16F5124BF0956EB4E7D5D57CA1593FD833BE0DBD56E0DDEE764C881119102DA113179BB8B41474928BCE9F08725B8BCC61F8432A706218DACF12312C06EE413B894EEDFB2AD07DA026EFF4A9131C3824440B3BB868B5390FA12DB3428345E27C534E567233368A67DB04560F86B5CD1A49702429DCB3058C299940984534CDAB7791C5A56A6910D964FC9245C6DBA102D1263A5DF219C77A1D0660683EAE4012998CB56A65B67157B337D17E124BBBDAF01C67E57954597B78B371E416E7A9F093291EF353A7D5AB52EDDE5D5DDC3C777CA529A51F4C7887D5A047AB7C9FEEA7306E5C7453721FAC273EF627A91ED08C92225AC49397ACAC267C71547B592B06C71742D22C3D473322E740E8DBF19B41550ADEE4CA4539BD760C94325155E6997A4E7FA4861066BCDDF27B892891DC684C949FC839E2D2132E4B733ECA96A688008774A9CE3234044DA8724AAA79DE5D5DDC18DDDED253B6EB8CC16E2C9A5AEE0639DDD3F4B3531CB362D36BAAE1D3FD9C705BF8CA22C4C2CAFB1FB4844E8EC98B79BF9ECE70A014709E894877E3735A0FF6CEAD824CE65F7CE7198C9E1FE44F91463BB18B2CDA88FD912B8303FCA8E1BF9D5056F4574A0F037F65D6D21108068DDB7CB3ED0E3CA0D86EF0179FF73DD2E0F7DE5D5CA91BDFC9B0F2F0379EA11A2B83640EAA3B40EBA990F9CD9144A3E29092F8D04FAD95C4BCF15F1431139CF63E04493200E4CA961F338F2117DB7498F64F68BE421ACCE0C91450DA71C27A4445C33E5274D96499428D673EE1643ABFE4990469A1E459B3716EC002FCF2E77020233FCD68ADA80FC335774AD98CBF8B619B842D8DDE5D5DDC56DDF76D48142875E89CD5B142536CCCD132029572714CDCDE4C36B34FAB4A8D3F099987FFFCD725AF8019DC9D97997631A484F146726C47D8FA35B07136DC9883EB2F41C54ACF20DD6D1D8CEF9958C2118F330A0C413709E544DB9E4E497A519C7BDAB99E51B775478365506F4EDF2746666CC6D6A99B05F0EC2D066F874E5DDE5D5DDC5A5D35AA7F284CCC7F9472659BFCE9CB5F342CFB2B78324850BD05B1C7E3998683D727AD53AFB8AC4BCA9B9329C5416A47E568975AD7DF7E3EEB7DD7DC6B1B34A0E353EA03DF0C95FD4BBF0D594922FC4C0B74222F261DB828223977A61B3F38A007C3B2CC1B358F1AD21E5849655674D70D690D22BCFDAB0F97527E73566D63";
    private static String smAlias="MxFrameworkBuildin";

    
    /**
     * Both are asset names. REGISTER_CSP is read into mRegisterCSPString, and CSP_DSD is copied
     * out to the path named by the DsdFile parm inside that registration XML.
     */
    private static final String  REGISTER_CSP = "LicenseMgrRegistrationCSP.xml" ;
    private static final String  CSP_DSD = "LicenseMgr.dsd" ;

    /**
     * Set once in onCreate. When it is false, licenseManager stays null and
     * checkLicenseManagerStatus reports LICENSE_MANAGER_DOES_NOT_EXISTS; each branch here that
     * calls licenseManager runs that check first and returns early on that status.
     */
    private boolean LicenseMgrService_exists = false;

    /**
     * Holds the framework's binder interface only between onServiceConnected and
     * onServiceDisconnected, and only onServiceConnected calls it.
     */
    private IMxFrameworkService mMxFrameworkService;
    /**
     * Registration template taken from the assets in onCreate; it is null when the asset read
     * fails, because getXml returns null on any exception.
     */
    private String mRegisterCSPString = null;

    /**
     * processLicenseConfig and processLicenseQuery replace all three helper fields at their start,
     * so no parser, writer or license state carries from one request to the next.
     */
    private WriteXml writeXml;
    private XmlParsing xmlparsing = null;
    private ProcessLicense processlicense;
    /**
     * Built in onCreate only when the license service package is installed, otherwise null.
     */
    private LicenseManager licenseManager = null ;  



    /**
     * Characteristic type used on error responses and DSD stamping; processXMLRequest also
     * requires the request's first characteristic type to match it, ignoring case.
     */
    public static final String DISPLAY_MGR_TLC = "LicenseMgr";
    /**
     * Highest DSD version accepted by validateDsd, compared as a float, and the version stamped on
     * responses that pass through the last step of processXmlRequest.
     */
    private static final String DSD_VERSION = "8.1";  
    /**
     * LICENSE_SOURCE values compared by the activate switch in processLicenseConfig; any other
     * value gives INVALID_LICENSE_SOURCE_TYPE.
     */
    private static final String PREACTIVATED_LICENSE = "Preactivated";
    private static final String LLS_SERVER = "LLS";
    private static final String CLOUD_SERVER = "Zebra Cloud";
    /**
     * The two default cloud endpoints, used when a fixed cloud source is selected;
     * deleteLicenseSource also refuses any source whose URL equals either one exactly.
     */
    private static final String PROD_CLOUD_URL = "https://licensing.example/flexnet/deviceservices";
    private static final String TEST_CLOUD_URL = "https://licensing-uat.example/flexnet/deviceservices";
        
   @Override
    public void onCreate() {
        super.onCreate();
        
        // read out the CSP register xml from assets 
        mRegisterCSPString = getXml(REGISTER_CSP); 
        
        // read out the DSD path defined in the CSP and copy the DSD from APK assets to the file system
        String[] innerCharStrRegCsp     = XmlHelper.getXmlStringForInnerCharacteristics(new XmlDoc(mRegisterCSPString), "CspMgr");
        String sDsdFileNameWithPath     = XmlHelper.getParmValue(new XmlDoc(innerCharStrRegCsp[0]), "DsdFile");
        transferBytes(CSP_DSD, sDsdFileNameWithPath);
        
        // Check Condition for LicenseMgrService package is present in the device.

        LicenseMgrService_exists = isPackageInstalled(LICENSE_MGR_SERVICE_PKG);
        
        // Only an installed package gets a LicenseManager. InitLicenseManager starts the
        // connection, and later requests learn whether it is ready through
        // licenseManager.isServiceConnected in checkLicenseManagerStatus.
        if (LicenseMgrService_exists)  {
            licenseManager = new LicenseManager(getApplicationContext());
            licenseManager.InitLicenseManager();

        }

       
        if (DEBUG) {
            Log.d(TAG, "onCreate = " + mRegisterCSPString);
        }
    }
   
    
            /**
             * Reads a text file at an absolute path for the legacy "reference" apply. Each line is
             * trimmed and appended with no separator, so "  <a>\n  b </a>\n" becomes "<a>b </a>".
             * An empty file yields "", and any exception, including a missing file, yields null
             * after both streams are closed in the finally block.
             */
            private String getLicenseXml(String filepath){
            
            // this function  a. gets the file by path.
            //                b. reads the xml string from it and get the string into a string variable
            //                c. print the xml string (optional)
            //                d. return the string to the caller
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String line; 
            FileInputStream  fileStream = null;
            
           try {
       
                    fileStream = new FileInputStream(filepath); 
                    br           = new BufferedReader(new InputStreamReader(fileStream));
                    
                    while ((line = br.readLine())!= null) {
                        sb.append(line.trim());
                    }
                    
                    if (DEBUG) {
                             Log.d(TAG,"getXml: >>>>>>>>>>>>>>>sb.toString() = "+sb.toString());
                                 }
            }
                
                catch(FileNotFoundException e) {
                    e.printStackTrace();
                            return null;
                        } // end of catch
                        catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            try
                            {
                            if (br != null)
                            {
                                br.close();
                            }  
                            if (fileStream != null)
                            {
                                fileStream.close();
                            }  
                            }
                            catch (Exception ioe) {
                                ioe.printStackTrace();
                            }    
                        }
                        

                    return sb.toString();
                }
    
    
    /**
     * Reads an asset the same way as getLicenseXml: each line is trimmed and the lines are joined
     * with no separator. Any exception, such as a missing asset, returns null. onCreate then
     * passes that null on to XmlDoc.
     */
    private String getXml(String filename)   // This function reads an xml file from the assets for further processing
    {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
                   
        try {
            
            br = new BufferedReader(new InputStreamReader(getAssets().open(filename)));
            
            while ((line = br.readLine()) != null)
            {
                sb.append(line.trim());
                
            }
            
            br.close();
            
            if (DEBUG) {
                Log.d(TAG, "getXml: >>>>>>>>>>>>>>>sb.toString() = "+sb.toString());
            }
            
            return sb.toString();
            
        }  catch (Exception e) {
            e.printStackTrace();           
            return null;
        }
        
    }
    
    /**
     * Every bind receives the same binder. Binding alone is not checked; instead each call on the
     * binder checks the caller itself, in processXmlRequest.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return mLicenceMgrCSPBinder;
    }

    /**
     * Binder called by the Mx framework with CSP requests.
     */
    private final IMxFrameworkService.Stub mLicenceMgrCSPBinder = new IMxFrameworkService.Stub()
    {
        // Entry without extras; it delegates with an empty map, so both binder methods share one
        // validation and routing path.
        @Override
        public String processXML(String request)
        {
            if (DEBUG) {
                Log.i(TAG, "processXML: received Mx framework request: sRequest=" + request);
            }
            return processXmlRequest(request, new HashMap<String, Object>());
        }

        @Override
        public String processXmlRequest(String sRequest, Map mapExtra)
        {
            if (DEBUG) {
                Log.i(TAG, "processXmlRequest: incoming Mx framework request: Request=" + sRequest);
            }

            XmlDoc doc = new XmlDoc(sRequest);
            String sReturn;

            // The caller is verified before any request content is acted on, so another app bound
            // to this service gets only an error characteristic back.
            if (!validateCaller()) {
                sReturn = XmlHelper.createCharErrorDoc(doc, DISPLAY_MGR_TLC, "Caller is Unauthorized").toString();
                return sReturn;
            }

            if (!validateDsd(doc)) {
                doc = XmlHelper.createCharErrorDoc(doc, DISPLAY_MGR_TLC,
                        "The DSD version is higher than current supported DSD 8.1");
            } else {
                try {
                    if (DEBUG) {
                        Log.d(TAG, "sRequest : " + sRequest + "\n \n");
                    }

                    // Routing uses case-insensitive substring tests on the raw XML.
                    // "characteristic-query" is tested first, so a request holding both markers is
                    // treated as a query. Only requests with "parm-query" and no
                    // "characteristic-query" reach processXMLRequest. Every other non-empty
                    // request is treated as configuration. A null or empty request skips routing
                    // and goes straight to stamping.
                    if (sRequest != null && !sRequest.isEmpty()) {
                        if (sRequest.toLowerCase().contains("characteristic-query")) {
                            sReturn = processLicenseQuery(sRequest);
                            if (DEBUG) {
                                Log.i(TAG, "result from process xml ::" + sReturn);
                            }
                            return sReturn;
                        } else if (!sRequest.toLowerCase().contains("parm-query")) {
                            sReturn = processLicenseConfig(sRequest);
                            if (DEBUG) {
                                Log.i(TAG, "result from processLicenseConfig ::" + sReturn);
                            }
                            return sReturn;
                        } else {
                            doc = processXMLRequest(new XmlDoc(sRequest));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doc = XmlHelper.createCharErrorDoc(doc, DISPLAY_MGR_TLC,
                            "The Error in LicenseConfig file processing 8.1");
                }
            }

            // Sets the DSD version attribute on whatever document is returned here, whether a
            // normal parm-query answer or an error document.
            sReturn = XmlHelper.addOrChangeDSDVersion(doc, DISPLAY_MGR_TLC, DSD_VERSION).toString();

            if (DEBUG) {
                Log.i(TAG, "result from process xml ::" + sReturn);
            }

            return sReturn;
        }
    };

   
    /**
     * This copies an asset to an absolute file path and makes it readable by all users. Nothing
     * happens if either name is null, and copy failures are only logged.
     */
    public void transferBytes(String inputFileName, String sOutputfileName) {
       
        InputStream myInput;
        OutputStream myOutput = null; 
        
        if (inputFileName!= null && sOutputfileName != null) {
            try {
                
                myInput = this.getAssets().open(inputFileName);
                
                if(sOutputfileName !=null)
                    
                {
                    myOutput = new FileOutputStream(sOutputfileName);
                }
                
                else
                {
                    return;
                }
                
                // Copies in 1024-byte chunks until read returns -1 at end of stream; the loop
                // stops on any result that is not positive.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                
                myInput.close();
               
                // The copied DSD is made world-readable, and writable by this app alone, so that a
                // process other than this app can read it at the path named in the registration XML.
                Runtime.getRuntime().exec(new String[] {"chmod", "644", sOutputfileName});
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally  {
                
                // The output stream is closed here even when the copy failed partway, so a failed
                // copy still releases the file handle.
                if ( myOutput != null)
                {
                    try {
                        myOutput.close();
                    }  catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                }  
                
            }
        }
    }
    
    
    /**
     * bind MxFrameworkService
     */
    private void bindAidlMxFrameworkService() {
        
        Intent bindServiceIntent = new Intent();
        bindServiceIntent.setComponent(new ComponentName(MX_FRAMEWORK_PKG, MX_FRAMEWORK_SERVICE_CLS));
        
        boolean bBind = this.bindService(bindServiceIntent,
                mAidlMxFrameworkServiceConnection, Context.BIND_AUTO_CREATE);
        
        if(bBind){
            
            if (DEBUG) {
                Log.d(TAG, "bindAidlMxFrameworkService:  bindServiceIntent="
                        +bindServiceIntent);
            }
            
        } else {
            
            if (DEBUG) {
                Log.e(TAG, "bindAidlMxFrameworkService: bBind="+bBind);
            }
            
        }

    }
    
    /**
     * MxFrameworkService ServiceConnection.
     */
    private ServiceConnection mAidlMxFrameworkServiceConnection = new ServiceConnection()
    {
        /**
         * Called when a connection to the Service has been established.
         *
         * @param className   The concrete component name of the service
         *                             that has
         *                             been connected.
         * @param service        The IBinder of the Service's communication channel,
         *                             which you can now make calls on.
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            
            // asInterface turns the raw IBinder into the AIDL proxy; everything below runs only
            // when that proxy is non-null.
            mMxFrameworkService = IMxFrameworkService.Stub.asInterface(service);
            
            if (mMxFrameworkService != null)
            {
                
                if (DEBUG) {
                Log.d(TAG, "onServiceConnected: Mx framework service is connected");
                }
                
               
                String returnValueFromFramework = null;

                try {
                    // mRegisterCSPString is an immutable String and is never rewritten, so each
                    // connect recomputes the ETV from the same template. Only the copy sent to the
                    // framework carries the new value in the CspMgr characteristic's ETV parm.
                    XmlDoc xdRegisterCSPString = new XmlDoc(mRegisterCSPString);
                    // Calculate the ETV from run time elements and set it in the ETV parm in the CSPMgr characteristic.
                    SymbolSecurityManager sm = new SymbolSecurityManager();
                    String sETV = sm.getETV(smPrivKey);
                    XmlDoc xdETV = XmlHelper.changeParmValue(xdRegisterCSPString, "CspMgr", "ETV", sETV);

                    String sNewRegisterCSPString = xdETV.toString();

                    if (sNewRegisterCSPString != null) {
                        // The framework's answer is only logged; a rejected registration is not
                        // reported anywhere else.
                        returnValueFromFramework = mMxFrameworkService.processXmlRequest(sNewRegisterCSPString, null);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                if (DEBUG) {
                Log.d(TAG, "onServiceConnected: received Mx framework response: returnValueFromFramework="
                        +returnValueFromFramework);
                }
                
                // Unbinding comes before stopSelf. Once the registration is sent, this connection
                // has no further use, and stopSelf ends the started state that onStartCommand
                // created.
                LicenseMgrService.this.unbindService(mAidlMxFrameworkServiceConnection);
                if (DEBUG) {
                Log.d(TAG, "onServiceConnected: unbindService");
                }
                
                LicenseMgrService.this.stopSelf();
                
                if (DEBUG) {
                Log.d(TAG, "onServiceConnected: stopSelf");
                }
                
            }
            
        }
        
        /**
         * Called when a connection to the Service has been lost.
         *
         * @param className   The concrete component name of the service
         *                             whose
         *                             connection has been lost.
         */
        public void onServiceDisconnected(ComponentName className) {
            
            // Drops the stale proxy so no later code calls a dead binder.
            mMxFrameworkService = null;
            
            if (DEBUG) {
                Log.d(TAG, "onServiceDisconnected");
            }
            
        }
    };
    
     
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        if (DEBUG)
        {
            Log.d(TAG,
                    "onStartCommand: flags=" + flags + " startId=" + startId
                            + " intent=" + intent);
        }
        
        // register this CSP with the Mx framework
        bindAidlMxFrameworkService();

        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    // higher DSD version checking
    private boolean validateDsd(XmlDoc xmlRequestDoc){
        
        boolean bValidDsd = false;
        
        String xmlDsdVersion;
        
        xmlDsdVersion = XmlHelper.getDSDVersion(xmlRequestDoc, DISPLAY_MGR_TLC);
        
        if(xmlDsdVersion == null || Float.valueOf(xmlDsdVersion) <= Float.valueOf(DSD_VERSION))
        {
            bValidDsd = true;
        }
        
        return bValidDsd;
    }
    
    
    /**
     * Binder.getCallingUid returns the calling process's UID during a binder transaction. That UID
     * is mapped to a package name and compared, ignoring case, with MX_FRAMEWORK_PKG; any other
     * package is refused.
     */
    private boolean validateCaller(){
        boolean bValidUid = false;
        int callingUid = Binder.getCallingUid();
        
        String sPackageName = getPackageManager().getNameForUid(callingUid);
        if(sPackageName.equalsIgnoreCase(MX_FRAMEWORK_PKG)){
            bValidUid = true;
        }
        
        return bValidUid;
    }


    /*   processLicenseConfig BEGINS   */

    private String processLicenseConfig(String sXml)  // Requests with an <OemConfigBundle> tag are handled as managed configuration, others as legacy or zebra license actions
    {
        if (DEBUG) {
        Log.d(TAG,"######## Process LicenseConfig " + sXml);
        }
        xmlparsing = new XmlParsing(sXml);
        processlicense = new ProcessLicense();
        
        // call writexml java class
        writeXml = new WriteXml();

        // In every path that reaches the rendering block, exactly one flag is 1. results stays
        // null for the legacy apply and remove actions and is read only for the LicenseManager
        // flags.
        int apply_license = 0;
        int remove_license = 0;

        int activate_license = 0;
        int refresh_license = 0;
        int acquire_feature = 0;
        int return_license = 0;
        int return_all_license = 0;

        boolean applicense = false;
        boolean remlicense = false;

        String s  = null;
        LicenseMgrResults results = null;

        // A plain substring test on the raw XML. Any occurrence of OemConfigBundle, even inside a
        // value, selects the bundle path.
        if (sXml.contains("OemConfigBundle") == false) {  // execute this if tag <OemConfigBundle> is not present, else go directly to the managed config section

            // XmlParsing reports an absent value as the text "null", so a request with no license
            // choice takes the legacy ProcessLicense path.
            if (xmlparsing.LicenseChoice().equals("symbol") || xmlparsing.LicenseChoice().equals("null"))
            {

                if (xmlparsing.licenseAction().equals("apply")) {
                    apply_license = 1;

                    // In embed mode the blob is base64 text in the request. It is decoded to a
                    // UTF-8 string and applied through ProcessLicense.
                    if (xmlparsing.licenseMethod().equals("embed")) {
                        String sbase64blob = xmlparsing.licenseBlob();
                        String sdecodedblob = decodeLicense(sbase64blob);
                        boolean verifyResult = true;
                        // Feature-name verification runs only when the verify method is "1" or
                        // "2", and only against the first feature in the blob. A standard name
                        // other than "null" must equal it. Otherwise a custom name other than
                        // "null" must equal it. For example, standard "null", custom "F1" and blob
                        // feature "F2" set verifyResult false, so nothing is applied and
                        // wApplyLicenseFailed is returned.
                        if (xmlparsing.verifyMethod().equals("1") || xmlparsing.verifyMethod().equals("2")) {
                            if (sdecodedblob != null)
                            {
                                QueryFeatureResponse featureList = processlicense.pRetrieveFeatures(sdecodedblob);
                                if (featureList != null) {
                                    Feature feature = featureList.getListFeature().get(0);
                                    String featurename = feature.getFeatureName();
                                    String standardfeaturename = xmlparsing.verifyStandardFeatureName();
                                    String customfeaturename = xmlparsing.customFeatureName();
                                    if (DEBUG) {
                                    Log.d(TAG, "StandardFeature Name = " + standardfeaturename + "  featureName = " + featurename);
                                    Log.d(TAG, "customfeaturename = " + customfeaturename + "  featureName = " + featurename);
                                    }

                                    if (!(standardfeaturename.equals("null")) && !(standardfeaturename.equals(featurename)))
                                    {
                                        Log.e(TAG, "standardfeaturename is not equal");
                                        verifyResult = false;
                                    }
                                    else if (!(customfeaturename.equals("null")) && !(customfeaturename.equals(featurename)))
                                    {
                                        Log.e(TAG, "customfeaturename is not equal");
                                        verifyResult = false;
                                    }
                                } // feature List !=null
                            } // code would not reach here if decoded blob is NULL
                        }

                        // verifyResult starts true, so apply runs when verification was not
                        // requested. It also runs when the decoded blob or its feature list was
                        // null and no comparison happened.
                        if (verifyResult)
                        {
                            if (DEBUG) {
                            Log.d(TAG, " Trying to apply this blob : " + sdecodedblob);
                            }
                            applicense = processlicense.pApplyLicense(sdecodedblob);

                            if (DEBUG) {
                            Log.d(TAG, "applylicense = " + applicense);
                            }
                        } else {
                            Log.e(TAG,"Feature name invalid");
                        }

                    } // embed

                    else if (xmlparsing.licenseMethod().equals("reference")) {  // this is absolute path type and not the actual file name

                        String path = xmlparsing.licensePathAndFileName();

                        String rdecodedblob = getLicenseXml(path);

                        if (rdecodedblob != null)
                        {
                            QueryFeatureResponse feature_List = processlicense.pRetrieveFeatures(rdecodedblob);
                            if (feature_List != null) {
                                Feature rfeature = feature_List.getListFeature().get(0);
                                String rfeaturename = rfeature.getFeatureName();
                                String rstandardfeaturename = xmlparsing.verifyStandardFeatureName();
                                String rcustomfeaturename = xmlparsing.customFeatureName();
                            if (DEBUG) {
                                Log.d(TAG, "StandardFeature Name = " + rstandardfeaturename + "  featureName = " + rfeature);
                                Log.d(TAG, "customfeaturename = " + rcustomfeaturename + "  featureName = " + rfeature);
                            }

                                if (!(rstandardfeaturename.equals("null")) && !(rstandardfeaturename.equals(rfeaturename))) {
                                    Log.e(TAG, "ref standardfeaturename is not equal");
                                } else if (!(rcustomfeaturename.equals("null")) && !(rcustomfeaturename.equals(rfeaturename))) {
                                    Log.e(TAG, "ref customfeaturename is not equal");
                                } else {
                                    applicense = processlicense.pApplyLicense(rdecodedblob);
                                    if (DEBUG) {
                                    Log.d(TAG, "applylicense --> reference = " + applicense);
                                    }
                                }
                            }  // reference null check
                        }  // file exists check
                    }  // reference
                }  // apply
                else if (xmlparsing.licenseAction().equals("remove"))
                {

                    // The standard name is preferred. The custom name is used only when the
                    // standard one is empty or "null". With neither present nothing is removed,
                    // and remlicense stays false, which gives wRemoveLicenseFailed.
                    remove_license = 1;
                    String qStandardfeaturename = xmlparsing.selectStandardFeatureName();  // this would be whatever name is used in the XML
                    String qCustomfeaturename = xmlparsing.selectCustomFeatureName();


                    if (!(qStandardfeaturename.isEmpty()) && !(qStandardfeaturename.equals("null")))
                    {
                        if (DEBUG) {
                        Log.d(TAG, "Trying to remove Standardfeaturename = " + qStandardfeaturename);
                        }
                        remlicense = processlicense.pRemoveLicense(qStandardfeaturename);

                        if (DEBUG) {
                        Log.d(TAG, "removelicense = " + remlicense);
                        }

                    }

                    else if (!(qCustomfeaturename.isEmpty()) && !(qCustomfeaturename.equals("null")))
                    {
                        if (DEBUG) {
                        Log.d(TAG, "Trying to remove Customfeaturename = " + qCustomfeaturename);
                        }
                        remlicense = processlicense.pRemoveLicense(qCustomfeaturename);
                        if (DEBUG) {
                        Log.d(TAG, "removelicense = " + remlicense);
                        }
                    } else {
                        Log.e(TAG, " Feature to remove not found in the incoming XML");
                    }

                } // remove
                else {
                    Log.e(TAG, "Invalid license action");
                    s = writeXml.wLicenseFailed("INVALID_LEGACY_LICENSE_ACTION");
                    return s;
                }

            }   // licenseChoice is symbol or legacy  block ends
      
            else if (xmlparsing.LicenseChoice().equals("zebra")) {
                // This gate must come before any licenseManager call. It waits for a pending
                // connection (see checkLicenseManagerStatus) and rejects the request when the
                // package is absent and licenseManager is null.
                String status = checkLicenseManagerStatus();
                if (status.equals("LICENSE_MANAGER_NOT_READY"))
                {
                    Log.e(TAG, "LICENSE_MANAGER_NOT_READY");
                    s = writeXml.wLicenseFailed("LICENSE_MANAGER_NOT_READY");
                    return s;
                }
                
                if(status.equals("LICENSE_MANAGER_DOES_NOT_EXISTS"))
                {
                    Log.e(TAG, "LICENSE_MANAGER_DOES_NOT_EXISTS");
                    s = writeXml.wLicenseFailed("LICENSE_MANAGER_DOES_NOT_EXISTS");
                    return s;
                }
                
                if(xmlparsing.licenseActionZebra().equals("activate")) {
                    activate_license = 1;
                    // The pattern below needs 8 groups of 4 letters or digits joined by 7 hyphens:
                    // 8×4 + 7 = 39. Checking the length first gives short or long IDs a separate
                    // error code; an ID of the right length with a bad character or hyphen
                    // position then fails the pattern with INVALID_ACTIVATION_ID.
                    int validIdLength = 39;

                    String activationID = xmlparsing.activationID();
                    String licenseSource = xmlparsing.licenseSource();
                    String licenseSourceURL;
                    String licenseSourceName;
                    switch (licenseSource) {
                        case CLOUD_SERVER:
                        {
                            if ((activationID == null) || (activationID.length() != validIdLength)) {
                                s = writeXml.wLicenseFailed("INVALID_ACTIVATION_ID_LENGTH");
                                return s;
                            }
                            if (!activationID.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")) {
                                s = writeXml.wLicenseFailed("INVALID_ACTIVATION_ID");
                                return s;
                            }
                            // The cloud type selects the source. "1" is the fixed test cloud and
                            // "2" the fixed production cloud, both set directly. "3", "4" and "5"
                            // are custom test, custom production and other custom sources, taking
                            // their name and URL from the request. Each path ends with
                            // activateLicense(activationID, 1), whose result is rendered after the
                            // switch.
                            String licenseSourceCloudType = xmlparsing.licenseSourceCloudType();
                            if (licenseSourceCloudType.equals("1")) {  //Test Cloud
                                licenseSourceURL = TEST_CLOUD_URL;
                                results = licenseManager.SetLicenseSource("Test Cloud", "Test Cloud Direct", licenseSourceURL);
                                if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                    results = licenseManager.activateLicense(activationID, 1);
                                } else {
                                    s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                    return s;
                                }
                            }  // test cloud
                            else if (licenseSourceCloudType.equals("2")) {  //Production Cloud

                                licenseSourceURL = PROD_CLOUD_URL;
                                results = licenseManager.SetLicenseSource("Production Cloud", "Production Cloud Direct", licenseSourceURL);
                                if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                    results = licenseManager.activateLicense(activationID, 1);
                                } else {
                                    s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                    return s;
                                }
                            }  // production cloud
                            else if (licenseSourceCloudType.equals("3")) {  //Custom Production Cloud

                                licenseSourceURL = xmlparsing.licenseSourceURL();
                                licenseSourceName = xmlparsing.licenseSourceName();

                                // A custom source is registered before it is selected. Both
                                // LICENSE_SUCCESS and LICENSE_SOURCE_EXISTS go on to
                                // SetLicenseSource and activation, so reusing an already-added
                                // source works. Every other add status returns its own failure
                                // code.
                                results = licenseManager.AddLicenseSource("Production Cloud Custom", licenseSourceName, licenseSourceURL);
                                switch (results.statusCode) {
                                    case LICENSE_SUCCESS:
                                    case LICENSE_SOURCE_EXISTS: {
                                        results = licenseManager.SetLicenseSource("Production Cloud Custom", licenseSourceName, licenseSourceURL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationID, 1);
                                        } else {
                                            s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                            return s;
                                        }
                                        break;
                                    }
                                    case LICENSE_SOURCE_MAX_REACHED: {
                                        s = writeXml.wLicenseFailed("MAXIMUM_LICENSE_SOURCE_COUNT_REACHED");
                                        return s;
                                    }
                                    case LICENSE_FAILURE: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                        return s;
                                    }
                                    case LICENSE_INVALID_INPUT: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_URL_OR_NAME");
                                        return s;
                                    }
                                    case LICENSE_SOURCE_NAME_EXISTS: {
                                        s = writeXml.wLicenseFailed("LICENSE_SOURCE_NAME_EXIST_WITH_DIFFERENT_URL");
                                        return s;
                                    }
                                    case LICENSE_SOURCE_URL_EXISTS: {
                                        s = writeXml.wLicenseFailed("LICENSE_SOURCE_URL_EXIST_WITH_DIFFERENT_NAME");
                                        return s;
                                    }
                                    default: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                        return s;
                                    }
                                }//production cloud custom
                            } else if (licenseSourceCloudType.equals("4")) {  //Custom Test Cloud

                                licenseSourceURL = xmlparsing.licenseSourceURL();
                                licenseSourceName = xmlparsing.licenseSourceName();

                                // Same add-then-set sequence as type "3", under the "Test Cloud
                                // Custom" server type.
                                results = licenseManager.AddLicenseSource("Test Cloud Custom", licenseSourceName, licenseSourceURL);
                                switch (results.statusCode) {
                                    case LICENSE_SUCCESS:
                                    case LICENSE_SOURCE_EXISTS: {
                                        results = licenseManager.SetLicenseSource("Test Cloud Custom", licenseSourceName, licenseSourceURL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationID, 1);
                                        } else {
                                            s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                            return s;
                                        }
                                        break;
                                    }
                                    case LICENSE_SOURCE_MAX_REACHED: {
                                        s = writeXml.wLicenseFailed("MAXIMUM_LICENSE_SOURCE_COUNT_REACHED");
                                        return s;
                                    }
                                    case LICENSE_FAILURE: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                        return s;
                                    }
                                    case LICENSE_INVALID_INPUT: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_URL_OR_NAME");
                                        return s;
                                    }
                                    case LICENSE_SOURCE_NAME_EXISTS: {
                                        s = writeXml.wLicenseFailed("LICENSE_SOURCE_NAME_EXIST_WITH_DIFFERENT_URL");
                                        return s;
                                    }
                                    case LICENSE_SOURCE_URL_EXISTS: {
                                        s = writeXml.wLicenseFailed("LICENSE_SOURCE_URL_EXIST_WITH_DIFFERENT_NAME");
                                        return s;
                                    }
                                    default: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                        return s;
                                    }
                                }//test cloud custom
                            } else if (licenseSourceCloudType.equals("5")) { //custom other cloud
                                licenseSourceURL = xmlparsing.licenseSourceURL();
                                licenseSourceName = xmlparsing.licenseSourceName();

                                // Same add-then-set sequence as type "3", under the "Custom Cloud"
                                // server type.
                                results = licenseManager.AddLicenseSource("Custom Cloud", licenseSourceName, licenseSourceURL);
                                switch (results.statusCode) {
                                    case LICENSE_SUCCESS:
                                    case LICENSE_SOURCE_EXISTS: {
                                        results = licenseManager.SetLicenseSource("Custom Cloud",licenseSourceName, licenseSourceURL);
                                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                            results = licenseManager.activateLicense(activationID, 1);
                                        } else {
                                            s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                            return s;
                                        }
                                        break;
                                    }
                                    case LICENSE_SOURCE_MAX_REACHED: {
                                        s = writeXml.wLicenseFailed("MAXIMUM_LICENSE_SOURCE_COUNT_REACHED");
                                        return s;
                                    }
                                    case LICENSE_FAILURE: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                        return s;
                                    }
                                    case LICENSE_INVALID_INPUT: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_URL_OR_NAME");
                                        return s;
                                    }
                                    case LICENSE_SOURCE_NAME_EXISTS: {
                                        s = writeXml.wLicenseFailed("LICENSE_SOURCE_NAME_EXIST_WITH_DIFFERENT_URL");
                                        return s;
                                    }
                                    case LICENSE_SOURCE_URL_EXISTS: {
                                        s = writeXml.wLicenseFailed("LICENSE_SOURCE_URL_EXIST_WITH_DIFFERENT_NAME");
                                        return s;
                                    }
                                    default: {
                                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                        return s;
                                    }
                                }//custom other cloud
                            } // custom other cloud
                            else {//INVALID CLOUD LICENSE SOURCE TYPE
                                s = writeXml.wLicenseFailed("INVALID_CLOUD_LICENSE_SOURCE_TYPE");
                                return s;
                            }
                            // Leaves the source switch with results holding the activateLicense
                            // status, which the activate block after the branches maps to a
                            // response.
                            break;
                        }//CloudServer

                        case LLS_SERVER:
                            // A local server activation checks the ID the same way as the cloud
                            // path. It then adds and selects a "Local Server" source with the
                            // request's name and URL and activates through it.
                            if ((activationID == null) || (activationID.length() != validIdLength)) {
                                s = writeXml.wLicenseFailed("INVALID_ACTIVATION_ID_LENGTH");
                                return s;
                            }
                            if (!activationID.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")) {
                                s = writeXml.wLicenseFailed("INVALID_ACTIVATION_ID");
                                return s;
                            }
                            licenseSourceURL = xmlparsing.licenseSourceURL();
                            licenseSourceName = xmlparsing.licenseSourceName();

                            results = licenseManager.AddLicenseSource("Local Server", licenseSourceName, licenseSourceURL);

                            switch (results.statusCode) {
                                case LICENSE_SUCCESS:
                                case LICENSE_SOURCE_EXISTS: {
                                    results = licenseManager.SetLicenseSource("Local Server", licenseSourceName, licenseSourceURL);
                                    if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                        results = licenseManager.activateLicense(activationID, 1);
                                    } else {
                                        s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                        return s;
                                    }
                                    break;
                                }
                                case LICENSE_SOURCE_MAX_REACHED: {
                                    s = writeXml.wLicenseFailed("MAXIMUM_LICENSE_SOURCE_COUNT_REACHED");
                                    return s;
                                }
                                case LICENSE_FAILURE: {
                                    s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                    return s;
                                }
                                case LICENSE_INVALID_INPUT: {
                                    s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_URL_OR_NAME");
                                    return s;
                                }
                                case LICENSE_SOURCE_NAME_EXISTS: {
                                    s = writeXml.wLicenseFailed("LICENSE_SOURCE_NAME_EXIST_WITH_DIFFERENT_URL");
                                    return s;
                                }
                                case LICENSE_SOURCE_URL_EXISTS: {
                                    s = writeXml.wLicenseFailed("LICENSE_SOURCE_URL_EXIST_WITH_DIFFERENT_NAME");
                                    return s;
                                }
                                default: {
                                    s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE");
                                    return s;
                                }
                            }//lls
                            break;

                        case PREACTIVATED_LICENSE:
                            // A preactivated license is checked and loaded as raw bytes from one
                            // of two places. Embed decodes the request's base64 into bytes, not
                            // text; reference reads the file's bytes unchanged. Both reject a null
                            // result, an empty array, and more than 204000 bytes: 204000 passes,
                            // 204001 fails. No activation ID is involved.
                            String preactivatedlicenseSource = xmlparsing.preactivatedlicenseSource();
                            String preactivatedLicenseMethod = xmlparsing.preactivatedLicenseMethod();
                            byte[] decodedblob;

                            switch (preactivatedLicenseMethod) {
                                case "embed":
                                    String preactivatedblob = xmlparsing.preactivatedBlob();
                                    decodedblob = decodePreactivatedBlob(preactivatedblob);
                                    if (decodedblob == null) {
                                        s = writeXml.wLicenseFailed("LICENSE_FILE_NOT_FOUND");
                                        return s;
                                    }
                                    if (decodedblob.length == 0) {
                                        s = writeXml.wLicenseFailed("LICENSE_FILE_EMPTY");
                                        return s;
                                    }
                                    if (decodedblob.length > 204000) {
                                        s = writeXml.wLicenseFailed("LICENSE_FILE_LENGHT_NOT_SUPPORTED");
                                        return s;
                                    }
                                    break;
                                case "reference":
                                    String licenseFile = xmlparsing.preactivatedLicensePathAndFileName();
                                    decodedblob = readPreactivatedLicense(licenseFile);
                                    if (decodedblob == null) {
                                        s = writeXml.wLicenseFailed("LICENSE_FILE_NOT_FOUND");
                                        return s;
                                    }
                                    if (decodedblob.length == 0) {
                                        s = writeXml.wLicenseFailed("LICENSE_FILE_EMPTY");
                                        return s;
                                    }
                                    if (decodedblob.length > 204000) {
                                        s = writeXml.wLicenseFailed("LICENSE_FILE_LENGHT_NOT_SUPPORTED");
                                        return s;
                                    }
                                    break;
                                default:
                                    s = writeXml.wLicenseFailed("INVALID_PREACTIVATED_LICENSE_METHOD");
                                    return s;
                            }

                            // Here source "1" means the UAT server and "2" production. This
                            // numbering differs from the cloud type above, where "1" is test, and
                            // from return and reset, where "1" is production.
                            if (preactivatedlicenseSource.equals("1")) {
                                results = licenseManager.activateOfflineLicense(decodedblob, LicenseManager.LICENSE_SERVER_TYPE.UAT_SERVER);
                            } else if (preactivatedlicenseSource.equals("2")) {
                                results = licenseManager.activateOfflineLicense(decodedblob, LicenseManager.LICENSE_SERVER_TYPE.PRODUCTION_SERVER);
                            } else {
                                s = writeXml.wLicenseFailed("INVALID_PREACTIVATED_LICENSE_SOURCE_TYPE");
                                return s;
                            }
                            break;

                        default:
                            s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_TYPE");
                            return s;
                    }//license source

                } // activate

                else if(xmlparsing.licenseActionZebra().equals("refreshAID"))
                {
                    // Uses the same 39-character ID rules as activation. The library status from
                    // refreshLicense is rendered by the refresh block after the branches.
                    int validIdLength = 39;
                    refresh_license = 1;
                    String refreshAID = xmlparsing.activationIDRefresh();
                    if ((refreshAID == null) || (refreshAID.length() != validIdLength)) {
                        s = writeXml.wLicenseFailed("INVALID_ACTIVATION_ID_LENGTH");
                        return s;
                    }
                    if (!refreshAID.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")) {
                        s = writeXml.wLicenseFailed("INVALID_ACTIVATION_ID");
                        return s;
                    }
                    results = licenseManager.refreshLicense(refreshAID);
                }//RefreshAid

                else if(xmlparsing.licenseActionZebra().equals("return"))
                {
                    int validIdLength = 39;
                    return_license = 1;
                    // Return uses the same ID rules but with its own RETURN error codes.
                    String returnAID = xmlparsing.activationIDReturn();
                    String licenseSourceForReturn = xmlparsing.returnLicenseSource();
                    if ((returnAID == null) || (returnAID.length() != validIdLength)) {
                        s = writeXml.wLicenseFailed("INVALID_RETURN_ID_LENGTH");
                        return s;
                    }
                    if (!returnAID.matches("^[a-zA-Z0-9]{4}(-[a-zA-Z0-9]{4}){7}$")) {
                        s = writeXml.wLicenseFailed("INVALID_RETURN_ID");
                        return s;
                    }
                    // These two lookups decide whether a return can proceed. No sources plus a
                    // not-preactivated result means nothing was activated. No sources plus a
                    // preactivated result is refused. Any AID with at least one source goes on,
                    // and results is then overwritten by the SetLicenseSource status.
                    List<LicenseSourceInfo> licenseSourcesforAID = licenseManager.getLicenseSourcesForAid(returnAID);
                    results = licenseManager.isPreactivatedLicense(returnAID);
                    if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_FAILURE &&
                             (licenseSourcesforAID == null ||
                                licenseSourcesforAID.size() == 0)) {
                        s = writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED");
                        return s;
                    }
                    else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS &&
                            (licenseSourcesforAID == null ||
                             licenseSourcesforAID.size() == 0)) {
                        s = writeXml.wLicenseFailed("LICENSE_PREACTIVATED_CANNOT_BE_RETURNED");
                        return s;
                    }
                    else {
                        // Return source "1" is the fixed production cloud, "2" the fixed test
                        // cloud, and "3" a source chosen by name from this AID's own sources.
                        // returnLicense is called with 0 in each case.
                        if (licenseSourceForReturn.equals("1")) {  //Production Cloud
                            results = licenseManager.SetLicenseSource("Production Cloud", "Production Cloud Direct", PROD_CLOUD_URL);
                            if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                results = licenseManager.returnLicense(returnAID, 0);
                            } else {
                                s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                return s;
                            }
                        }
                        else if (licenseSourceForReturn.equals("2")) {  //Test Cloud
                            results = licenseManager.SetLicenseSource("Test Cloud", "Test Cloud Direct", TEST_CLOUD_URL);
                            if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                results = licenseManager.returnLicense(returnAID, 0);
                            } else {
                                s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                return s;
                            }
                        }
                        else if (licenseSourceForReturn.equals("3")) {  //Custom Source
                            String returnAIDLicenseSourceName = xmlparsing.returnAIDLicenseSourceName();
                            if (returnAIDLicenseSourceName == null || returnAIDLicenseSourceName.length() == 0) {
                                s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_NAME");
                                return s;
                            }

                            boolean isLicenseSourceFound = false;
                            // Every source whose friendly name matches, ignoring case, is selected
                            // and returned in turn. With several matches, results holds the status
                            // of the last return. With none, the request fails as not activated
                            // from that source.
                            for (LicenseSourceInfo licenseSourceInfo : licenseSourcesforAID) {
                                //extract license source name
                                if (licenseSourceInfo.getServerFriendlyName().equalsIgnoreCase(returnAIDLicenseSourceName)) {
                                    isLicenseSourceFound = true;
                                    results = licenseManager.SetLicenseSource(licenseSourceInfo.getServerType(), licenseSourceInfo.getServerFriendlyName(), licenseSourceInfo.getServerURL());
                                    if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                        results = licenseManager.returnLicense(returnAID, 0);
                                    } else {
                                        s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                                        return s;
                                    }
                                }
                            }
                            if (!isLicenseSourceFound) {
                                s = writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED_FROM_SELECTED_LICENSE_SOURCE");
                                return s;
                            }
                        } else {
                            s = writeXml.wLicenseFailed("INVALID_RETURN_LICENSE_SOURCE");
                            return s;
                        }
                    }
                } //Return

                else if(xmlparsing.licenseActionZebra().equals("reset"))   //Return All Features
                {
                    // Reset returns all licenses of the selected source. For choice "3", the
                    // source is found by name among every configured source through
                    // getLicenseSourceInfo, not only those tied to one AID.
                    return_all_license = 1;
                    String licenseSourceForReturnAll = xmlparsing.returnAllLicenseSource();

                    if (licenseSourceForReturnAll.equals("1")) {  //Production Cloud
                                results = licenseManager.SetLicenseSource("Production Cloud" , "Production Cloud Direct", PROD_CLOUD_URL);
                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                            results = licenseManager.returnLicensesForSource();
                        }
                        else {
                            s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                            return s;
                        }
                    }
                    else if (licenseSourceForReturnAll.equals("2")) {  //Test Cloud
                        results = licenseManager.SetLicenseSource("Test Cloud", "Test Cloud Direct", TEST_CLOUD_URL);
                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                            results = licenseManager.returnLicensesForSource();
                        } else {
                            s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                            return s;
                        }
                    }
                    else if (licenseSourceForReturnAll.equals("3")) {  //Custom Source
                        String returnAllAIDLicenseSourceName = xmlparsing.returnAllAIDLicenseSourceName();
                        if (returnAllAIDLicenseSourceName == null || returnAllAIDLicenseSourceName.length() == 0) {
                            s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_NAME");
                            return s;
                        }
                        LicenseSourceInfo licenseSourceInfo = getLicenseSourceInfo(returnAllAIDLicenseSourceName);
                        if(licenseSourceInfo == null) {
                            s= writeXml.wLicenseFailed("LICENSE_SOURCE_NOT_FOUND");
                            return s;
                        }
                        results = licenseManager.SetLicenseSource(licenseSourceInfo.getServerType(), licenseSourceInfo.getServerFriendlyName(), licenseSourceInfo.getServerURL());
                        if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                            results = licenseManager.returnLicensesForSource();
                        } else {
                            s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                            return s;
                        }
                    } else {
                        s = writeXml.wLicenseFailed("INVALID_RETURN_ALL_LICENSE_SOURCE");
                        return s;
                    }
                } //Return All Features

                else if (xmlparsing.licenseActionZebra().equals("acquirefeature"))
                {
                    // Acquires one unit of the named feature version; the names are not checked
                    // here and the library's status codes are mapped after the branches.
                    acquire_feature = 1;
                    String FeatureName = xmlparsing.featureToAcquire();
                    String FeatureVersion = xmlparsing.acquireFeatureVersion();
                    results = licenseManager.AcquireFeature(FeatureName, FeatureVersion, 1);
                } //acquirefeature

                else if (xmlparsing.licenseActionZebra().equals("returnallfeatures"))              //throwing unsupported function
                {
                    s = writeXml.wLicenseFailed("RETURN_ALL_FEATURES_NOT_SUPPORTED");
                    return s;
                }
                else if (xmlparsing.licenseActionZebra().equals("deleteLicenseSource")) //delete LicenseSource
                {
                    // Deleting a source takes these steps in order: refuse the two default URLs,
                    // select the source, return all its licenses, then remove it.
                    // LICENSE_NOT_ACTIVATED after the return is treated like success, so a source
                    // with no licenses can still be removed. The library can also refuse removal
                    // with its own default-source status.
                    String deleteLicenseSourceName = xmlparsing.deleteLicenseSourceName();
                    if(deleteLicenseSourceName == null || deleteLicenseSourceName.length() == 0) {
                        s = writeXml.wLicenseFailed("INVALID_LICENSE_SOURCE_NAME");
                        return s;
                    }
                    LicenseSourceInfo licenseSourceInfo = getLicenseSourceInfo(deleteLicenseSourceName);
                    if(licenseSourceInfo == null) {
                        s= writeXml.wLicenseFailed("LICENSE_SOURCE_NOT_FOUND");
                        return s;
                    }
                    if(licenseSourceInfo.getServerURL().equals(PROD_CLOUD_URL) ||
                            licenseSourceInfo.getServerURL().equals(TEST_CLOUD_URL)) {
                        s = writeXml.wLicenseFailed("DELETE_DEFAULT_LICENSE_SOURCE_NOT_ALLOWED");
                        return s;
                    }
                    results = licenseManager.SetLicenseSource(licenseSourceInfo.getServerType(), licenseSourceInfo.getServerFriendlyName(), licenseSourceInfo.getServerURL());
                    if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                        results = licenseManager.returnLicensesForSource();
                        switch (results.statusCode) {
                            case LICENSE_SUCCESS:
                            case LICENSE_NOT_ACTIVATED: {
                                results = licenseManager.RemoveLicenseSource(licenseSourceInfo.getServerType(), licenseSourceInfo.getServerFriendlyName(), licenseSourceInfo.getServerURL());
                                if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS) {
                                    s = writeXml.wLicensePassed("DELETE_LICENSE_SOURCE_SUCCESSFUL");
                                    return s;
                                } else if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_DELETE_DEFAULT_SOURCE_NOT_ALLOWED) {
                                    s = writeXml.wLicenseFailed("DELETE_DEFAULT_LICENSE_SOURCE_NOT_ALLOWED");
                                    return s;
                                } else {
                                    s = writeXml.wLicenseFailed("DELETE_LICENSE_SOURCE_FAILED");
                                    return s;
                                }
                            }
                            case LICENSE_FAILURE: {
                                s = writeXml.wLicenseFailed("RETURN_ALL_LICENSES_FOR_LICENSE_SOURCE_FAILED");
                                return s;
                            }
                            case LICENSE_CLOCK_WOUND_BACK: {
                                s = writeXml.wLicenseFailed("CLOCK_WIND_BACK_DETECTED");
                                return s;
                            }
                            case LICENSE_BLACKLISTED_LICENSE_EXISTS: {
                                s = writeXml.wLicenseFailed("RESTRICTED_LICENSE_PRESENT_CANNOT_DELETE_LICENSE_SOURCE");
                                return s;
                            }
                            case LICENSE_NO_NETWORK_CONNECTION: {
                                s = writeXml.wLicenseFailed("NO_NETWORK_CONNECTION");
                                return s;
                            }
                            default: {
                                s = writeXml.wLicenseFailed("RETURN_ALL_LICENSES_FOR_LICENSE_SOURCE_FAILED");
                                return s;
                            }
                        }
                    } else {
                        s = writeXml.wLicenseFailed("SET_LICENSE_SOURCE_FAILED");
                        return s;
                    }
                }//delete LicenseSource
                else
                {
                    Log.e(TAG,"Invalid license action zebra");
                    s = writeXml.wLicenseFailed("INVALID_ZEBRA_LICENSE_ACTION");
                    return s;
                }// others
            } //choice zebra

            else {
                Log.e(TAG,"Invalid license choice");
                s = writeXml.wLicenseFailed("INVALID_LICENSE_CHOICE");
                return s;
            }

            // Chooses the response from the single flag set above, checked in a fixed order. The
            // legacy actions use their boolean result; the LicenseManager actions map
            // results.statusCode.
            if (apply_license == 1) {
                if (applicense) {
                    s = writeXml.wApplyLicensePassed();
                } else {
                    s = writeXml.wApplyLicenseFailed();
                }
            } else if (remove_license == 1) {
                if (remlicense) {
                    s = writeXml.wRemoveLicensePassed();
                } else {
                    s = writeXml.wRemoveLicenseFailed();
                }
            }
            else if (activate_license == 1) // For Zebra Current DSD support
            {
                // Maps each activation status to a response code. Several statuses share a code:
                // LICENSE_TRIAL_EXPIRED and LICENSE_RESPONSE_EXPIRED both give
                // LICENSE_FILE_EXPIRED, and unlisted statuses fall back to
                // ACTIVATE_LICENSE_FAILED.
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
            } //activate loop
            else if(refresh_license == 1)
            {
                // Only full success counts as passed; LICENSE_PARTIAL_SUCCESS is reported through
                // wLicenseFailed.
                if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS){
                    s = writeXml.wLicensePassed("REFRESH_LICENSE_SUCCESSFUL");
                }
                else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_PARTIAL_SUCCESS){
                    s = writeXml.wLicenseFailed("REFRESH_LICENSE_PARTIAL_SUCCESS");
                }
                else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_NOT_ACTIVATED){
                    s = writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED");
                }
                else if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_NO_NETWORK_CONNECTION){
                    s= writeXml.wLicenseFailed("NO_NETWORK_CONNECTION");
                }
                else{
                    s = writeXml.wLicenseFailed("REFRESH_LICENSE_FAILED");
                }
            }
            else if (acquire_feature == 1) {
                switch (results.statusCode) {
                    case LICENSE_SUCCESS:
                        s = writeXml.wLicensePassed("ACQUIRE_FEATURE_SUCCESSFUL");
                        break;
                    case LICENSE_FAILURE:
                        s = writeXml.wLicenseFailed("ACQUIRE_FEATURE_FAILED");
                        break;
                    case LICENSE_CLOCK_WOUND_BACK:
                        s = writeXml.wLicenseFailed("CLOCK_WIND_BACK_DETECTED");
                        break;
                    case LICENSE_FEATURE_NOT_FOUND:
                        s = writeXml.wLicenseFailed("REQUESTED_FEATURE_NOT_FOUND");
                        break;
                    case LICENSE_FEATURE_VERSION_NOT_FOUND:
                        s = writeXml.wLicenseFailed("REQUESTED_FEATURE_VERSION_NOT_FOUND");
                        break;
                    case LICENSE_VERSION_STRING_INVALID:
                        s = writeXml.wLicenseFailed("FEATURE_VERSION_STRING_INVALID");
                        break;
                    case LICENSE_BAD_PARAM:
                        s = writeXml.wLicenseFailed("INVALID_FEATURE_NAME_OR_VERSION");
                        break;
                    case LICENSE_FEATURE_COUNT_INVALID:
                        s = writeXml.wLicenseFailed("INVALID_FEATURE_COUNT");
                        break;
                    case LICENSE_FEATURE_EXPIRED:
                        s = writeXml.wLicenseFailed("FEATURE_EXPIRED");
                        break;
                    case LICENSE_FEATURE_NOT_STARTED:
                        s = writeXml.wLicenseFailed("FEATURE_NOT_STARTED");
                        break;
                    case LICENSE_FEATURE_HOSTID_MISMATCH:
                        s = writeXml.wLicenseFailed("FEATURE_HOSTID_MISMATCH");
                        break;
                    case LICENSE_FEATURE_SERVER_HOSTID_MISMATCH:
                        s = writeXml.wLicenseFailed("FEATURE_SERVER_HOSTID_MISMATCH");
                        break;
                    case LICENSE_FEATURE_INSUFFICIENT_COUNT:
                        s = writeXml.wLicenseFailed("FEATURE_INSUFFICIENT_COUNT");
                        break;
                    default:
                        s = writeXml.wLicenseFailed("ACQUIRE_FEATURE_FAILED");
                        break;
                }//AcquireFeature
            } else if (return_license == 1) {
                // LICENSE_NOT_ACTIVATED is reported as not activated from the selected source,
                // since the return was attempted against the source just set.
                switch (results.statusCode)
                {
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
                        s = writeXml.wLicenseFailed("LICENSE_NOT_ACTIVATED_FROM_SELECTED_LICENSE_SOURCE");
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
            } //Return
            else if (return_all_license == 1) {
                // For return-all, LICENSE_NOT_ACTIVATED means the selected source had nothing to
                // return and is reported as NO_LICENSES_ACTIVATED.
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
                        break;
                } //Return All

            }
            else
            {
                // Reached only when no action flag was set by the branches above.
                s = writeXml.wInvalidLicenseAction();
            }
        } // end of (sXml.contains("OemConfigBundle") == false)
    
        else // tag<oemconfigbundle is present
        {
            // The bundle path uses licenseManager as well, so it passes the same readiness gate
            // before anything is decoded.
            String status = checkLicenseManagerStatus();

            if (status.equals("LICENSE_MANAGER_NOT_READY"))
            {
                Log.e(TAG, "LICENSE_MANAGER_NOT_READY");
                s = writeXml.wLicenseFailed("LICENSE_MANAGER_NOT_READY");
                return s;
            }

            if(status.equals("LICENSE_MANAGER_DOES_NOT_EXISTS"))
            {
                Log.e(TAG, "LICENSE_MANAGER_DOES_NOT_EXISTS");
                s = writeXml.wLicenseFailed("LICENSE_MANAGER_DOES_NOT_EXISTS");
                return s;
            }

            // The bundle value must be non-empty. LicenseManageConfig then receives it as-is,
            // together with the shared licenseManager, and its returned string becomes the
            // response unchanged.
            String base64stringBundle = xmlparsing.LicenseOemConfigBundle();
            if ((base64stringBundle == null) || (base64stringBundle.length() == 0)) {
                s = writeXml.wLicenseFailed("INVALID_OEMCONFIGBUNDLE_VALUE");
                return s;
            }

            LicenseManageConfig licenseManageConfig = new LicenseManageConfig(licenseManager);
            s = licenseManageConfig.processLicenseManagedConfig(base64stringBundle);
        }

      return s;

    } // process licence ends

    /**
     * Tests the query kinds in a fixed order, and the first matching marker wins. Each XmlParsing
     * query method returns its marker string when that query is present. The first two kinds read
     * installed features through ProcessLicense; the last two go through licenseManager behind the
     * readiness gate.
     */
    private String processLicenseQuery(String qxml){
        
        QueryFeatureResponse qfeatureList = null;
        List<String> feature = new ArrayList<String>();
        List<String> companyName = new ArrayList<String>();
        List<String> licensetype = new ArrayList<String>();
        

        String featureToQuery = null;
        
        String msg = null;
        
        xmlparsing = new XmlParsing(qxml);
        writeXml = new WriteXml();
        processlicense = new ProcessLicense();

        if (DEBUG) {
        Log.d(TAG, "######## Process query ");
        }

        if (xmlparsing.queryLicenseMgr().equals("LicenseMgr"))   // This corresponds to LicenseConfig CSP query in the Standard CSP
        {
            // An exception while reading the main license is swallowed and leaves qfeatureList
            // null, which is answered as feature not licensed.
            try {
                qfeatureList = processlicense.pReadMainLicense();

            }catch (Exception e)
            {
                if (DEBUG) {
                Log.d(TAG,e.getMessage());
                }

            }
            if (qfeatureList != null) {
                // Builds three index-aligned lists, so position i in each describes the same
                // feature. An empty feature list leaves msg null, and null is returned.
                for (int i = 0; i < qfeatureList.getListFeature().size(); i++) {
                    feature.add(qfeatureList.getListFeature().get(i).getFeatureName());
                    companyName.add(qfeatureList.getListFeature().get(i).getCompanyName());
                    licensetype.add(qfeatureList.getListFeature().get(i).getDeviceIdType());

                } // for loop ends
                if (DEBUG) {
                    Log.d(TAG, "Featurename = " + feature + "Companyname = " + companyName + "  licenseType = " + licensetype);
                }
                if (!(feature.isEmpty()) && !(companyName.isEmpty()) && !(licensetype.isEmpty()))
                {
                    msg = writeXml.wLicenseInstalled(companyName, licensetype, feature);
                }

            } else {
                if (DEBUG) {
                    Log.d(TAG, "ProcesssLicenseQuery All - wFeatnotLicenseexit");
                }
                msg = writeXml.wFeatureNotLicensed();

            }

        }
        else if (xmlparsing.queryExistingLicense().equals("ExistingLicense"))
        {

            // The existing-license query looks up the custom feature name only, first through
            // pIsLicensed and then in the main license.
            featureToQuery = xmlparsing.selectCustomFeatureName();
            if (DEBUG) {
            Log.d(TAG,"ProcesssLicenseQuery ExistingLicense - Enter  for selectcustomfeatureName : "+featureToQuery);
            }
            if (processlicense.pIsLicensed(featureToQuery))  // pIsLicensed return TRUE if featuretoquery exisit in license
            {
                    try {
                        qfeatureList = processlicense.pReadMainLicense();

                    }catch (Exception e)
                    {
                        if (DEBUG) {
                        Log.d(TAG,e.getMessage());
                        }

                    }
                    if (qfeatureList != null) {
                        String sCompanyName = null;
                        String licenseType = null;
                        String sFeature = null;

                        // If several features share the name, the last one found supplies the
                        // values. If none matches despite pIsLicensed, msg stays null.
                        for (int i = 0; i < qfeatureList.getListFeature().size(); i++) {

                            if( qfeatureList.getListFeature().get(i).getFeatureName().equals(featureToQuery))
                            {
                                sFeature = qfeatureList.getListFeature().get(i).getFeatureName();
                                sCompanyName = qfeatureList.getListFeature().get(i).getCompanyName();
                                licenseType = qfeatureList.getListFeature().get(i).getDeviceIdType();
                            }

                        } // for loop ends
                        if (!(sFeature == null) && !(sCompanyName == null) && !(licenseType == null)) {
                            if (DEBUG) {
                                Log.d(TAG, "Featurename = " + sFeature + "Companyname = " + sCompanyName + "  licenseType = " + licenseType);
                            }
                            msg =
                                    writeXml.wFeatureLicensed(sCompanyName, licenseType, sFeature);
                        }
                    }

            }
            else
            {
                if (DEBUG) {
                Log.d(TAG,"ProcesssLicenseQuery ExistingLicense wFeatureNotLicensed - Exit ");
                }
                
                msg = writeXml.wFeatureNotLicensed();
                
                
            } // if ends
        }

        else if(xmlparsing.queryAIDListDetails().equals("AIDListDetailsQuery"))
        {
            String status = checkLicenseManagerStatus();
            if(status.equals("LICENSE_MANAGER_NOT_READY"))
            {
                Log.e(TAG, "LICENSE_MANAGER_NOT_READY");
                msg = writeXml.wLicenseFailed("LICENSE_MANAGER_NOT_READY");
                return msg;
            }

            if(status.equals("LICENSE_MANAGER_DOES_NOT_EXISTS"))
            {
                Log.e(TAG, "LICENSE_MANAGER_DOES_NOT_EXISTS");
                msg = writeXml.wLicenseFailed("LICENSE_MANAGER_DOES_NOT_EXISTS");
                return msg;
            }

            // windbackState is 1 when the library reports a clock wound back, otherwise 0, and is
            // passed into the response XML.
            int windbackState = 0;
            LicenseMgrResults results = licenseManager.isWindbackDetected();

            if (results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_CLOCK_WOUND_BACK) {
                windbackState = 1;
            }
            List<FeatureDetail> features = licenseManager.getAvailableFeatures();
            if (features != null) {
                // The cast requires getAvailableFeatures to return an ArrayList. The three steps
                // then group features by activation ID, read per-ID details from each ID's first
                // feature, and regroup each ID's features by product. For example, serial "ID= A1"
                // with vendor "p=P1;b= Q;c= 7" lands under A1, product P1, purchased by Q, ID 7.
                ArrayList<FeatureDetail> featureDetails = (ArrayList<FeatureDetail>) features;
                HashMap<String, ArrayList<FeatureDetail>> aidToFeature = groupFeatureDetails(featureDetails);  // for each Aid create a list of feature
                HashMap<String, String[]> aidInfo = getAidInfo(aidToFeature);  // get aid info( expirydate, //startdate, //issuedate, //purchasedby, // notice
                HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> aidToProdToFeature = groupAidProductsFeatures(aidToFeature); // make sure aid are grouped by product

                // A feature list that yields no groups or no ID details is reported as a
                // processing error instead of an empty response.
                if (aidToProdToFeature == null || aidToProdToFeature.isEmpty() || aidInfo == null || aidInfo.isEmpty() )
                {
                    msg = writeXml.wLicenseFailed("ERROR_PROCESSING_QUERY");
                    return msg;
                }
                msg = writeXml.wZebraQueryResponse(aidToProdToFeature, aidInfo, windbackState, "AIDListDetailsQuery", "");
            }
            else {
                msg = writeXml.wLicenseFailed("NO_LICENSES_ACTIVATED");
                return msg;

            }
        }      //else if(xmlparsing.queryAIDListDetails().equals("AIDListDetailsQuery")) ends here

        else if(xmlparsing.queryLicenseInfo().equals("QueryLicenseInfo"))
        {
            String status = checkLicenseManagerStatus();
            if(status.equals("LICENSE_MANAGER_NOT_READY"))
            {
                Log.e(TAG, "LICENSE_MANAGER_NOT_READY");
                msg = writeXml.wLicenseFailed("LICENSE_MANAGER_NOT_READY");
                return msg;
            }

            if(status.equals("LICENSE_MANAGER_DOES_NOT_EXISTS"))
            {
                Log.e(TAG, "LICENSE_MANAGER_DOES_NOT_EXISTS");
                msg = writeXml.wLicenseFailed("LICENSE_MANAGER_DOES_NOT_EXISTS");
                return msg;
            }
            // LicenseInfoQuery
            String filter = xmlparsing.licenseInfoQueryFilter();

            int windbackState =0;
            LicenseMgrResults results =  licenseManager.isWindbackDetected();

            if(results.statusCode == LicenseMgrResults.STATUS_CODE.LICENSE_CLOCK_WOUND_BACK)
            {
                windbackState = 1;
            }
            List<FeatureDetail> features = licenseManager.getAvailableFeatures();

            if(features != null)
            {
                ArrayList<FeatureDetail> featureDetails = (ArrayList<FeatureDetail>) features;
                HashMap<String, ArrayList<FeatureDetail>> aidToFeature = groupFeatureDetails(featureDetails);   // string key: aid value: featuredetails
                HashMap<String, String[]> aidInfo = getAidInfo(aidToFeature);  // get aid info( expirydate, //startdate, //issuedate, //purchasedby, // notice
                HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> aidToProdToFeature = groupAidProductsFeatures(aidToFeature);
                if(aidToProdToFeature == null || aidToProdToFeature.isEmpty() || aidInfo == null || aidInfo.isEmpty() )
                {
                    msg = writeXml.wLicenseFailed("ERROR_PROCESSING_QUERY");
                    return msg;
                }
                // filterAidProductsFeatures removes entries from the inner maps of
                // aidToProdToFeature in place. aidInfo is not filtered and still holds every
                // activation ID.
                HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> filteredAidToProdToFeature = filterAidProductsFeatures(filter,aidToProdToFeature );
                if(filteredAidToProdToFeature == null || filteredAidToProdToFeature.isEmpty() || aidInfo == null || aidInfo.isEmpty() )
                {
                    // No activation ID with a matching product means the product is not licensed;
                    // the request is answered with a failure code.
                    Log.e(TAG, "PRODUCT_NOT_LICENSED : "+filter);
                    msg = writeXml.wLicenseFailed("PRODUCT_NOT_LICENSED");
                    return msg;
                }
                msg = writeXml.wZebraQueryResponse(filteredAidToProdToFeature, aidInfo, windbackState, "QueryLicenseInfo", filter);
            }
            else {
                msg = writeXml.wLicenseFailed("NO_LICENSES_ACTIVATED");
                return msg;

            }
        }
        else
        {
            if (DEBUG) {
            Log.d(TAG,"Invalid queryValue");
            }
            
            msg = writeXml.wLicenseFailed("INVALID_QUERY_VALUE");
        }
        
        return msg;
    }
    
    private XmlDoc processXMLRequest(XmlDoc doc)
    {

        String[] characteristicTypes;
        String[] parmQueries;
        
        // Arrays for the error response.
        String[] returnKeyNameArray = new String[1];
        String[] returnValueArray = new String[1];
        String[] returnerror = new String[1];
        
        characteristicTypes = XmlHelper.getCharacteristicTypes(doc);
        
        if (!characteristicTypes[0].equalsIgnoreCase(DISPLAY_MGR_TLC)){
            
            returnKeyNameArray[0] = "Reason";
            returnValueArray[0] = "Not Found";
            returnerror[0] = "Characteristic Types is not "+DISPLAY_MGR_TLC;
            
            doc=XmlHelper.genReturnXMLDoc(null, DISPLAY_MGR_TLC, "Query Error", returnKeyNameArray, returnValueArray, returnerror );
            
        } else {
            
            parmQueries = XmlHelper.getParmQueryTypes(doc, DISPLAY_MGR_TLC);
            
            if (parmQueries!= null && parmQueries.length > 0) {
                
                for(int i=0;i<parmQueries.length;i++) {
                    
                    if (!parmQueries[i].equalsIgnoreCase("Version")) {
                        
                        // For an unsupported parm, return as not supported
                        doc= XmlHelper.convertParmQueriesDoc(doc, new String[]{parmQueries[i]}, new String[]{"unsupported"});
                        doc= XmlHelper.createParmErrorDoc(doc, DISPLAY_MGR_TLC, parmQueries[i], null, "Unsupported parm");
                        
                    } else {
                        
                        
                        String version = "Unknown";
                        
                        try
                        {
                            version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        
                        doc= XmlHelper.convertParmQueriesDoc(doc, new String[]{parmQueries[i]}, new String[]{version});
                        
                    }
                }
                
            }
            
        }
        return doc;
    }

    private String decodeLicense(String base64)
    {
        // Base64.decode runs outside the try and throws IllegalArgumentException on malformed
        // input; that exception reaches the catch in processXmlRequest. UTF-8 is a charset every
        // Java platform must support, so the result is non-null whenever the decode succeeds.
        byte[] data = Base64.decode(base64, Base64.NO_PADDING);
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return text;


    }

    /**
     * Returns the raw decoded bytes for activateOfflineLicense; every 4 base64 characters give 3
     * bytes, so 8 characters give 6 bytes.
     */
    private byte[] decodePreactivatedBlob(String base64)
    {
        byte[] data = Base64.decode(base64, Base64.NO_PADDING);

        return data;
    }

    private byte[] readPreactivatedLicense(String filepath)
    {
        byte[] data = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filepath);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File Not Found");
            e.printStackTrace();
            return data;
        }

        long length = 0;
        try {
            length = fis.getChannel().size();
        } catch (IOException e) {
            Log.e(TAG, "Unable to get length of license file");
            e.printStackTrace();
        }

        data = new byte[(int)length];

        try {
            fis.read(data);
        } catch (IOException e) {
            Log.e(TAG, "File Read Failed");
            e.printStackTrace();
        }

        try {
            fis.close();
        } catch (IOException e) {
            Log.e(TAG, "File Close Failed");
            e.printStackTrace();
        }

        return data;
    }


    /**
     * GET_META_DATA is only a flag for the lookup; the check rests on whether getPackageInfo
     * throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String targetPackage) {

    PackageManager packageManager = getPackageManager();

    boolean installed = false;

        try {

            packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            installed = true;
      }
        catch (PackageManager.NameNotFoundException e)
        {
        installed = false;
        }

        return installed;
   }

    private String checkLicenseManagerStatus()
    {
        String status = "LICENSE_MANAGER_READY";

        if (LicenseMgrService_exists)
        {
            if (!licenseManager.isServiceConnected) {

                synchronized (licenseManager.sharedLock) {
                    try {
                        licenseManager.sharedLock.wait(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!licenseManager.isServiceConnected) {
                    status = "LICENSE_MANAGER_NOT_READY";
                }
            }
        }
        else
        {
            status = "LICENSE_MANAGER_DOES_NOT_EXISTS";
        }

        return status;
    }


    /**
     * Each activation ID maps to six strings taken from its first feature: expiry, start and issue
     * date, purchased-by, purchased-by ID, and notice. The single array is refilled for each key,
     * so the clone is needed; storing aidInfo itself would leave every key sharing the last ID's
     * values.
     */
    private HashMap<String, String[]> getAidInfo(HashMap<String, ArrayList<FeatureDetail>> aidToFeatures){

        HashMap<String, String[]> group = new HashMap<String, String[]>();

        String[] aidInfo = new String[6]; // this array is of fixed size

        Set<String> keys = aidToFeatures.keySet();

        for (String activationId: keys)
        {
            ArrayList<FeatureDetail> feature = aidToFeatures.get(activationId);
            aidInfo[0] = feature.get(0).expiryDate;
            aidInfo[1] = feature.get(0).startDate;
            aidInfo[2] = feature.get(0).issueDate;
            aidInfo[3] = getPurchasedBy(feature.get(0).vendorString);
            aidInfo[4] = getPurchasedById((feature.get(0).vendorString));
            aidInfo[5] = feature.get(0).notice;

            group.put(activationId,aidInfo.clone());
        }

        return group;
    }
    /**
     * Splits on ";" and takes the text after "=" in the second field, trimmed: "a=P;b= Q;c= 7"
     * gives "Q". Input with no ";" is returned whole. A second field without "=" or null input
     * gives "".
     */
    private String getPurchasedBy(String input){
        String delimiters = "\\;";
        String delimiters1 = "\\=";

        String[] vendorString = null;
        String[] vendorString1 = null;
        String result = "";

        if( input!= null)
        {
            vendorString = input.split(delimiters);

            if (vendorString.length > 1){

                vendorString1 = vendorString[1].split(delimiters1);  // purchasedBy =

                if (vendorString1.length > 1)
                    result = vendorString1[1].trim();
            }
            else
            {
                result = input;
            }

        }
            return result;
    }

    /**
     * Supplies aidInfo[4] in getAidInfo; it is the same parse as getPurchasedBy, applied to the
     * third field.
     */
    private String getPurchasedById(String input){
        String delimiters = "\\;";
        String delimiters1 = "\\=";

        String[] vendorString = null;
        String[] vendorString1 = null;
        String result = "";

        if( input!= null)
        {
            // Same split as getPurchasedBy, but the third ";" field is used. For example, "x=P;by=
            // Q;id= 7" gives "7". Input with no ";" is returned whole, input without a third field
            // and null give "".
            vendorString = input.split(delimiters);

            if (vendorString.length > 2){

                vendorString1 = vendorString[2].split(delimiters1);  // purchasedById =

                if (vendorString1.length > 1)
                    result = vendorString1[1].trim();
            }
            else if (vendorString.length == 1)
            {
                result = input;
            }
        }
        return result;
    }


    /**
     * The activation ID is the text after the literal "= " in each serial number, so "ID= A1"
     * gives "A1". Each serialNumber must contain "= ", or parts[1] is out of range. Features keep
     * their list order within each ID.
     */
    private HashMap<String, ArrayList<FeatureDetail>> groupFeatureDetails(ArrayList<FeatureDetail> details) {
        HashMap<String, ArrayList<FeatureDetail>> aidToFeatures = new HashMap<String, ArrayList<FeatureDetail>>();
        String delimiters = "\\= ";
        String[] parts;

        for(FeatureDetail feature : details){

            parts = feature.serialNumber.split(delimiters); // split aid from serialnumber

            if (!(aidToFeatures.containsKey(parts[1]))){
                ArrayList<FeatureDetail> temp = new ArrayList<FeatureDetail>();
                temp.add(feature);
                aidToFeatures.put(parts[1], temp);
            }
            else
            {
                ArrayList<FeatureDetail> temp = aidToFeatures.get(parts[1]);
                temp.add(feature);
                aidToFeatures.put(parts[1],temp);
            }

        }

        return aidToFeatures;
    }
    /**
     * The product name is the text between the first "=" and the next ";" of vendorString. For
     * "p=P1;b=Q", splitting on "=" gives "P1;b" at index 1, and splitting that on ";" gives "P1".
     * Each activation ID then gets its own product-to-features map.
     */
    private HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> groupAidProductsFeatures(HashMap<String, ArrayList<FeatureDetail>> aidToFeatures) {

        String[] productName;
        HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> aidToProdToFeature = new HashMap<String, HashMap<String, ArrayList<FeatureDetail>>>();

        Set<String> keys = aidToFeatures.keySet();

        for (String activationId : keys) {
            String delimiters = "\\=";
            String delimiters2 = "\\;";

            ArrayList<FeatureDetail> featureList = aidToFeatures.get(activationId);
            HashMap<String,ArrayList<FeatureDetail>> tempGroup = new HashMap<String,ArrayList<FeatureDetail>>();

            for(FeatureDetail feature : featureList){

                productName = feature.vendorString.split(delimiters)[1].split(delimiters2);

                if (!(tempGroup.containsKey(productName[0])))
                {
                    ArrayList<FeatureDetail> temp = new ArrayList<FeatureDetail>();
                    temp.add(feature);
                    tempGroup.put(productName[0], temp);
                }
                else
                {
                    ArrayList<FeatureDetail> temp = tempGroup.get(productName[0]);
                    temp.add(feature);
                    tempGroup.put(productName[0],temp);
                }
            }
            // A copy is stored because tempGroup is cleared right after; storing tempGroup itself
            // would leave an empty map once it is cleared.
            if (!(aidToProdToFeature.containsKey(activationId))) {
                aidToProdToFeature.put(activationId,new HashMap<String,ArrayList<FeatureDetail>>(tempGroup)); // add ALl the feature belonging to a prouct under productName
            }
            tempGroup.clear();
        }

        return aidToProdToFeature;
    }

    /**
     * Keeps, per activation ID, only products whose name equals productname, ignoring case, and
     * drops IDs left with none. The caller's inner maps are changed in place. For example, {A1:
     * {P1, P2}, A2: {P3}} filtered by "p1" gives {A1: {P1}}.
     */
    private HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> filterAidProductsFeatures(String productname, HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> aidToProdToFeature){

        HashMap<String, HashMap<String, ArrayList<FeatureDetail>>> filteredAidToProdToFeature = new HashMap<String, HashMap<String, ArrayList<FeatureDetail>>>();

        Set<String> keys = aidToProdToFeature.keySet();

        for (String activationId : keys) {
            HashMap<String, ArrayList<FeatureDetail>> temp = aidToProdToFeature.get(activationId);

            Iterator<Map.Entry<String, ArrayList<FeatureDetail>>> it = temp.entrySet().iterator();

            while(it.hasNext())
            {
                Map.Entry<String, ArrayList<FeatureDetail>> entry = it.next();

                if (!(entry.getKey().equalsIgnoreCase(productname)))
                {
                    it.remove();
                }
            }
            if (temp.size() != 0) {
                filteredAidToProdToFeature.put(activationId, temp);
            }
        }
        return filteredAidToProdToFeature;
    }

    /**
     * Used by reset with source "3" and by deleteLicenseSource; it searches every configured
     * source, not only those tied to one activation ID.
     */
    private LicenseSourceInfo getLicenseSourceInfo(String LicenseSourceName)
    {
        LicenseSourceInfo licenseSourceInfo = null;
        List<LicenseSourceInfo> licenseSources = licenseManager.getLicenseSources();
        if (licenseSources == null) {
            return null;
        }

        // This is the first source whose friendly name matches, ignoring case, or null when none
        // does, including when no source is configured (getLicenseSources answers null then).
        for (LicenseSourceInfo licenseSource : licenseSources) {
            if (licenseSource.getServerFriendlyName().equalsIgnoreCase(LicenseSourceName)) {
                licenseSourceInfo = licenseSource;
                break;
            }
        }
            return licenseSourceInfo;
    }

}
