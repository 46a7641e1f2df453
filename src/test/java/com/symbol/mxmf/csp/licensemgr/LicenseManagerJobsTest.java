package com.symbol.mxmf.csp.licensemgr;

import static com.symbol.mxmf.csp.licensemgr.LicenseMgrServiceTest.parms;
import static com.symbol.mxmf.csp.licensemgr.LicenseMgrServiceTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.symbol.mxmf.IMxFrameworkService;
import com.zebra.licensemgrservice.LicenseMgrServiceStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The license-manager jobs as the host sends them: LicenseChoice zebra, the OemConfigBundle managed
 * configuration and the queries, answered by the license-manager stand-in, which refuses every
 * entitlement.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerJobsTest {

    private static final String AID = "ABCD-1234-EFGH-5678-IJKL-9012-MNOP-3456";
    /**
     * Only deleteLicenseSource uses this, as the URL of the source that the plug-in is expected to
     * refuse to delete as a default.
     */
    private static final String PROD_CLOUD_URL = "https://licensing.example/flexnet/deviceservices";

    /**
     * Gives each test its own files for the preactivated and reference cases; they are removed
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LicenseMgrServiceStandIn licenseManager;
    private IMxFrameworkService host;

    /**
     * Runs before each test, so no test sees sources or a plug-in left by another.
     */
    @Before
    public void setUp() {
        Device.makeFolders();
        licenseManager = Device.installLicenseManager();
        host = Device.bindAs(Device.FRAMEWORK_PKG);
    }

    /** Sends a LicenseChoice zebra request with the given parms and answers the reply's desc. */
    private String zebra(String... namesAndValues) throws Exception {
        // Two slots more than the caller's pairs, for the LicenseChoice pair put first; for
        // example zebra("LicenseActionZebra", "borrow") sends LicenseChoice, zebra,
        // LicenseActionZebra, borrow. The pairs must come in even numbers, or parms reads past the
        // array end.
        String[] all = new String[namesAndValues.length + 2];
        all[0] = "LicenseChoice";
        all[1] = "zebra";
        System.arraycopy(namesAndValues, 0, all, 2, namesAndValues.length);
        return desc(host.processXML(parms(all)));
    }

    /**
     * Puts the action and source pairs before the caller's pairs and then goes through zebra, so
     * the parm order becomes LicenseChoice, LicenseActionZebra, LicenseSource, then the rest.
     */
    private String activate(String source, String... namesAndValues) throws Exception {
        String[] all = new String[namesAndValues.length + 4];
        all[0] = "LicenseActionZebra";
        all[1] = "activate";
        all[2] = "LicenseSource";
        all[3] = source;
        System.arraycopy(namesAndValues, 0, all, 4, namesAndValues.length);
        return zebra(all);
    }

    private String bundle(Bundle bundle) throws Exception {
        // The Bundle is written to a Parcel and its marshalled bytes are sent. NO_WRAP keeps line
        // breaks out of the value, because parms puts it straight into an XML attribute.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        String value = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        // The bytes are already encoded, so the parcel can go back to the pool before the request
        // is sent.
        parcel.recycle();
        return desc(host.processXML(parms("OemConfigBundle", value)));
    }

    /**
     * Takes keys and values in pairs; an odd count throws at i + 1. Every value is stored as a
     * string, numeric codes such as "1" included.
     */
    private static Bundle bundleOf(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    private static String desc(String reply) {
        // The 6 is the length of desc=" itself, so start points at the first character of the
        // value, and the value ends at the next quote; only the first desc attribute in the reply
        // is read.
        int start = reply.indexOf("desc=\"") + 6;
        return reply.substring(start, reply.indexOf('"', start));
    }

    @Test
    public void activationsReachTheLicenseManagerAndAreRefused() throws Exception {
        // Cloud types 1 and 2 take no URL or friendly name, unlike types 3 to 5 below.
        for (String cloudType : new String[] {"1", "2"}) {
            assertEquals("ACTIVATE_LICENSE_FAILED", activate("Zebra Cloud", "ActivationID", AID, "LicenseCloudURL", cloudType));
        }
        String[] customTypes = {"3", "4", "5"};
        // Each custom source gets its own URL and name from i, so no two of them share a name.
        for (int i = 0; i < customTypes.length; i++) {
            assertEquals("ACTIVATE_LICENSE_FAILED", activate("Zebra Cloud", "ActivationID", AID, "LicenseCloudURL", customTypes[i],
                    "URL", "https://custom" + i + ".example", "ServerFriendlyName", "Custom " + i));
        }
        assertEquals("ACTIVATE_LICENSE_FAILED", activate("LLS", "ActivationID", AID,
                "URL", "http://lls.example:7070", "ServerFriendlyName", "Local"));
        assertEquals(6, licenseManager.LicenseMgrGetLicenseSources().size());

        File file = folder.newFile("preactivated.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertEquals("ACTIVATE_LICENSE_FAILED", activate("Preactivated", "PreactivatedLicenseMethod", "reference",
                "PreactivatedLicenseSource", "1", "PreactivatedLicensePathAndFileName", file.getPath()));
        // Covers the embed method: the license comes inline in PreactivatedBlob, with source type
        // 2, rather than from a file path.
        assertEquals("ACTIVATE_LICENSE_FAILED", activate("Preactivated", "PreactivatedLicenseMethod", "embed",
                "PreactivatedLicenseSource", "2", "PreactivatedBlob", "AQID"));
    }

    /**
     * Each request breaks exactly one input, so the code that comes back names the check that
     * fired.
     */
    @Test
    public void activationInputsAreChecked() throws Exception {
        assertEquals("INVALID_ACTIVATION_ID_LENGTH", activate("Zebra Cloud", "ActivationID", "ABCD-1234", "LicenseCloudURL", "1"));
        assertEquals("INVALID_ACTIVATION_ID", activate("LLS", "ActivationID", AID.replace('A', '_')));
        // Type 6 is one past the cloud types 1 to 5 accepted above.
        assertEquals("INVALID_CLOUD_LICENSE_SOURCE_TYPE", activate("Zebra Cloud", "ActivationID", AID, "LicenseCloudURL", "6"));
        assertEquals("INVALID_LICENSE_SOURCE_TYPE", activate("Elsewhere", "ActivationID", AID));
        assertEquals("INVALID_LICENSE_SOURCE_URL_OR_NAME", activate("LLS", "ActivationID", AID, "URL", "", "ServerFriendlyName", "Local"));

        // Points at a file that was never created.
        assertEquals("LICENSE_FILE_NOT_FOUND", activate("Preactivated", "PreactivatedLicenseMethod", "reference",
                "PreactivatedLicenseSource", "1", "PreactivatedLicensePathAndFileName", folder.getRoot() + "/none.bin"));
        assertEquals("LICENSE_FILE_EMPTY", activate("Preactivated", "PreactivatedLicenseMethod", "reference",
                "PreactivatedLicenseSource", "1", "PreactivatedLicensePathAndFileName", folder.newFile("empty.bin").getPath()));
        // Preactivated source types 1 and 2 are accepted above; 3 is not.
        assertEquals("INVALID_PREACTIVATED_LICENSE_SOURCE_TYPE", activate("Preactivated", "PreactivatedLicenseMethod", "embed",
                "PreactivatedLicenseSource", "3", "PreactivatedBlob", "AQID"));

        // Seeds a source named Mine with one URL, so activating a custom source of the same name
        // with another URL is refused.
        licenseManager.LicenseMgrAddLicenseSource("Custom Cloud", "Mine", "https://one.example");
        assertEquals("LICENSE_SOURCE_NAME_EXIST_WITH_DIFFERENT_URL", activate("Zebra Cloud", "ActivationID", AID,
                "LicenseCloudURL", "5", "URL", "https://two.example", "ServerFriendlyName", "Mine"));
    }

    @Test
    public void refreshReturnResetAcquireAndUnsupportedActions() throws Exception {
        assertEquals("LICENSE_NOT_ACTIVATED", zebra("LicenseActionZebra", "refreshAID", "ActivationIDRefresh", AID));
        // ABCD is far shorter than an activation ID, so the length check fails before the return
        // source is looked at.
        assertEquals("INVALID_RETURN_ID_LENGTH", zebra("LicenseActionZebra", "return", "ActivationIDReturn", "ABCD",
                "ReturnLicenseSource", "1"));
        assertEquals("LICENSE_NOT_ACTIVATED", zebra("LicenseActionZebra", "return", "ActivationIDReturn", AID,
                "ReturnLicenseSource", "3", "ReturnAIDLicenseSourceName", "Mine"));

        assertEquals("NO_LICENSES_ACTIVATED", zebra("LicenseActionZebra", "reset", "ReturnAllLicenseSource", "1"));
        assertEquals("NO_LICENSES_ACTIVATED", zebra("LicenseActionZebra", "reset", "ReturnAllLicenseSource", "2"));
        assertEquals("LICENSE_SOURCE_NOT_FOUND", zebra("LicenseActionZebra", "reset", "ReturnAllLicenseSource", "3",
                "ReturnAllAIDLicenseSourceName", "Mine"));
        licenseManager.LicenseMgrAddLicenseSource("Custom Cloud", "Mine", "https://one.example");
        assertEquals("NO_LICENSES_ACTIVATED", zebra("LicenseActionZebra", "reset", "ReturnAllLicenseSource", "3",
                "ReturnAllAIDLicenseSourceName", "mine"));
        // Reset accepts return-all source types 1 to 3 only.
        assertEquals("INVALID_RETURN_ALL_LICENSE_SOURCE", zebra("LicenseActionZebra", "reset", "ReturnAllLicenseSource", "4"));

        assertEquals("REQUESTED_FEATURE_NOT_FOUND", zebra("LicenseActionZebra", "acquirefeature",
                "FeatureToAcquire", "Scanner", "AcquireFeatureVersion", "1.0"));
        assertEquals("RETURN_ALL_FEATURES_NOT_SUPPORTED", zebra("LicenseActionZebra", "returnallfeatures"));
        assertEquals("INVALID_ZEBRA_LICENSE_ACTION", zebra("LicenseActionZebra", "borrow"));
    }

    @Test
    public void deleteLicenseSource() throws Exception {
        assertEquals("LICENSE_SOURCE_NOT_FOUND", zebra("LicenseActionZebra", "deleteLicenseSource", "DeleteLicenseSourceName", "Mine"));

        // The Production Cloud type marks this source as a default, which deleteLicenseSource must
        // keep.
        licenseManager.LicenseMgrAddLicenseSource("Production Cloud", "Production Cloud Direct", PROD_CLOUD_URL);
        assertEquals("DELETE_DEFAULT_LICENSE_SOURCE_NOT_ALLOWED", zebra("LicenseActionZebra", "deleteLicenseSource",
                "DeleteLicenseSourceName", "Production Cloud Direct"));

        licenseManager.LicenseMgrAddLicenseSource("Custom Cloud", "Mine", "https://one.example");
        // After Mine is deleted, only the production source remains, so the delete removes the
        // named source alone.
        assertEquals("DELETE_LICENSE_SOURCE_SUCCESSFUL", zebra("LicenseActionZebra", "deleteLicenseSource", "DeleteLicenseSourceName", "Mine"));
        assertEquals(1, licenseManager.LicenseMgrGetLicenseSources().size());
    }

    @Test
    public void licenseManagerAbsentOrNotReady() throws Exception {
        // The license-manager package stays installed but its service cannot be bound, which is
        // expected to give NOT_READY rather than DOES_NOT_EXISTS.
        shadowOf(Device.app()).declareActionUnbindable("com.remote.service.LICENSEMGRSERVICE");
        Thread.currentThread().interrupt(); // ends the wait for the connection at once
        assertEquals("LICENSE_MANAGER_NOT_READY", desc(Device.bindAs(Device.FRAMEWORK_PKG)
                .processXML(parms("LicenseChoice", "zebra", "LicenseActionZebra", "refreshAID"))));

        // Once the package is gone, a newly bound plug-in reports DOES_NOT_EXISTS for both an
        // action and a query.
        shadowOf(Device.app().getPackageManager()).deletePackage("com.zebra.licensemgrservice");
        IMxFrameworkService withoutLicenseManager = Device.bindAs(Device.FRAMEWORK_PKG);
        assertEquals("LICENSE_MANAGER_DOES_NOT_EXISTS", desc(withoutLicenseManager.processXML(
                parms("LicenseChoice", "zebra", "LicenseActionZebra", "refreshAID"))));
        assertEquals("LICENSE_MANAGER_DOES_NOT_EXISTS", desc(withoutLicenseManager.processXML(
                request("<characteristic-query type=\"AIDListDetailsQuery\"/>"))));
    }

    @Test
    public void managedConfigurationActivations() throws Exception {
        // Method 1 takes a standard server class, method 2 a custom class with its URL and
        // friendly name, and method 3 a local file with a source server class.
        assertEquals("ACTIVATE_LICENSE_FAILED", bundle(bundleOf("zebraLicenseAction", "Activate",
                "zebraLicenseActionActivateLicenseMethod", "1",
                "zebraLicenseActionActivateLicenseMethodFromServerAidValue", AID,
                "zebraLicenseActionActivateLicenseMethodFromServerStandardClass", "2")));
        assertEquals("ACTIVATE_LICENSE_FAILED", bundle(bundleOf("zebraLicenseAction", "Activate",
                "zebraLicenseActionActivateLicenseMethod", "2",
                "zebraLicenseActionActivateLicenseMethodFromServerAidValue", AID,
                "zebraLicenseActionActivateLicenseMethodFromServerCustomClass", "3",
                "zebraLicenseActionActivateLicenseMethodFromServerCustomUrl", "http://lls.example:7070",
                "zebraLicenseActionActivateLicenseMethodFromServerCustomFriendlyName", "Local")));

        File file = folder.newFile("preactivated.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertEquals("ACTIVATE_LICENSE_FAILED", bundle(bundleOf("zebraLicenseAction", "Activate",
                "zebraLicenseActionActivateLicenseMethod", "3",
                "zebraLicenseActionActivateLicenseMethodFromLocalFilePathAndName", file.getPath(),
                "zebraLicenseActionActivateLicenseMethodFromLocalFileSourceServerClass", "1")));

        // These keys belong to Activate, so pairing them with Refresh is refused as incompatible.
        assertEquals("INCOMPATIBLE_LICENSE_ACTION", bundle(bundleOf("zebraLicenseAction", "Refresh",
                "zebraLicenseActionActivateLicenseMethod", "1",
                "zebraLicenseActionActivateLicenseMethodFromServerAidValue", AID,
                "zebraLicenseActionActivateLicenseMethodFromServerStandardClass", "2")));
    }

    @Test
    public void managedConfigurationRefreshReturnResetAndDelete() throws Exception {
        assertEquals("SERVER_NOT_FOUND", bundle(bundleOf("zebraLicenseAction", "DeleteLicenseSource",
                "zebraLicenseActionDeleteServerFriendlyName", "Mine")));
        assertEquals("LICENSE_NOT_ACTIVATED", bundle(bundleOf("zebraLicenseAction", "Refresh",
                "zebraLicenseActionRefreshLicenseAidValue", AID)));
        assertEquals("LICENSE_NOT_ACTIVATED", bundle(bundleOf("zebraLicenseAction", "Return",
                "zebraLicenseActionReturnLicenseServerType", "1", "zebraLicenseActionReturnLicenseAidValue", AID)));
        assertEquals("LICENSE_NOT_ACTIVATED", bundle(bundleOf("zebraLicenseAction", "Return",
                "zebraLicenseActionReturnLicenseServerType", "3", "zebraLicenseActionReturnLicenseServerTypeFriendlyName", "Mine",
                "zebraLicenseActionReturnLicenseAidValue", AID)));

        assertEquals("NO_LICENSES_ACTIVATED", bundle(bundleOf("zebraLicenseAction", "Reset",
                "zebraLicenseActionReturnAllLicensesServerType", "1")));
        // Server type 3 looks up the friendly name, so the result turns from SERVER_NOT_FOUND to
        // NO_LICENSES_ACTIVATED once Mine exists.
        assertEquals("SERVER_NOT_FOUND", bundle(bundleOf("zebraLicenseAction", "Reset",
                "zebraLicenseActionReturnAllLicensesServerType", "3", "zebraLicenseActionReturnAllLicensesServerTypeFriendlyName", "Mine")));
        licenseManager.LicenseMgrAddLicenseSource("Custom Cloud", "Mine", "https://one.example");
        assertEquals("NO_LICENSES_ACTIVATED", bundle(bundleOf("zebraLicenseAction", "Reset",
                "zebraLicenseActionReturnAllLicensesServerType", "3", "zebraLicenseActionReturnAllLicensesServerTypeFriendlyName", "Mine")));

        assertEquals("DELETE_SERVER_SUCCESSFUL", bundle(bundleOf("zebraLicenseAction", "DeleteLicenseSource",
                "zebraLicenseActionDeleteServerFriendlyName", "Mine")));
    }

    @Test
    public void managedConfigurationRefusesEmptyAndUnmatchedBundles() throws Exception {
        // An empty bundle, a bundle whose keys match no action layout, and a value that is not a
        // bundle at all each get their own code.
        assertEquals("LICENSE_BUNDLE_EMPTY", bundle(new Bundle()));
        assertEquals("LICENSE_INCOMPATIBLE_INPUTS", bundle(bundleOf("zebraLicenseAction", "Activate", "colour", "blue")));
        assertEquals("INVALID_OEMCONFIGBUNDLE_VALUE", desc(host.processXML(parms("OemConfigBundle", ""))));
    }

    @Test
    public void licenseManagerQueriesFindNoActivatedLicenses() throws Exception {
        assertEquals("NO_LICENSES_ACTIVATED", desc(host.processXML(request("<characteristic-query type=\"AIDListDetailsQuery\"/>"))));
        assertEquals("NO_LICENSES_ACTIVATED", desc(host.processXML(request("<characteristic-query type=\"QueryLicenseInfo\">"
                + "<parm name=\"LicenseInfoQueryFilter\" value=\"Scanner\"/></characteristic-query>"))));
    }
}
