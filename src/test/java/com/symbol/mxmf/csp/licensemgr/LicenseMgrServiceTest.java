/*
 * Tests the plug-in through the binder interface the framework uses, with Device playing the
 * device. setUp makes the folders and binds a new plug-in as the framework package; no
 * license-manager app is installed here. The static request and parms helpers, also used by
 * LicenseManagerJobsTest, wrap a body in a LicenseMgr characteristic of version 8.1. Results are
 * read from the reply text and from log lines captured by ShadowLog.
 */
package com.symbol.mxmf.csp.licensemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.mxmf.MxFrameworkServiceStandIn;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The plug-in as the host drives it: boot start, registration, the request gate, parm-queries and
 * the legacy license jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseMgrServiceTest {

    /**
     * A one-feature license in the shape LicenseXmlReader reads. It has no device_model element,
     * so that field reads as null. The tests expect it to parse, reach GLL and fail the license
     * check there.
     */
    private static final String LICENSE = "<licensemain><feature name=\"FeatureA\"><device_id type=\"device\"/>"
            + "<company name=\"Acme\"/><licensecode value=\"0A1B2C3D\"/></feature></licensemain>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IMxFrameworkService host;

    @Before
    public void setUp() {
        Device.makeFolders();
        host = Device.bindAs(Device.FRAMEWORK_PKG);
    }

    static String request(String body) {
        // Version 8.1 is the DSD version the plug-in supports; the gate test swaps it out.
        return "<wap-provisioningdoc><characteristic type=\"LicenseMgr\" version=\"8.1\">" + body
                + "</characteristic></wap-provisioningdoc>";
    }

    static String parms(String... namesAndValues) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Values go into the attribute as they are, so they must not hold a double quote;
            // names and values must come in pairs.
            body.append("<parm name=\"").append(namesAndValues[i]).append("\" value=\"").append(namesAndValues[i + 1]).append("\"/>");
        }
        return request(body.toString());
    }

    @Test
    public void bootCompletedStartsTheService() {
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so that the boot receiver actually handles the broadcast before the
        // started service is read.
        Device.idle();

        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(LicenseMgrService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startRegistersWithTheHostThenUnbindsAndStops() throws Exception {
        Path dsd = Paths.get(Device.DSD_FILE);
        // Starts from an empty DSD open only to its owner, so the test can see the service both
        // write it and widen its permissions.
        Files.write(dsd, new byte[0]);
        Files.setPosixFilePermissions(dsd, PosixFilePermissions.fromString("rw-------"));
        MxFrameworkServiceStandIn framework = Device.registerFramework();
        ServiceController<LicenseMgrService> controller = Robolectric.buildService(LicenseMgrService.class).create();
        controller.startCommand(0, 1);
        Device.idle();

        assertTrue(new File(Device.DSD_FILE).length() > 0);
        // chmod runs in its own process; wait until it has opened the file to others.
        for (int i = 0; i < 100 && !Files.getPosixFilePermissions(dsd).contains(PosixFilePermission.OTHERS_READ); i++) {
            // Polls for up to 100 times 50 ms, five seconds in all.
            Thread.sleep(50);
        }
        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(dsd)));
        String etv = XmlHelper.getParmValue(new XmlDoc(framework.getRegistration()), "ETV");
        assertEquals(64, etv.length());
        // After registering, the service unbinds its one framework connection and stops itself.
        assertEquals(1, shadowOf(Device.app()).getUnboundServiceConnections().size());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void gateRefusesUnauthorizedCallersAndNewerDsds() throws Exception {
        String query = request("<parm-query name=\"Version\"/>");
        // replace changes every 8.1 in the query, and here the version attribute is the only one.
        String newer = host.processXML(query.replace("8.1", "9.0"));
        assertTrue(newer.contains("The DSD version is higher than current supported DSD 8.1"));
        // A characteristic without a version attribute is let through the gate.
        assertFalse(host.processXML(query.replace(" version=\"8.1\"", "")).contains("characteristic-error"));

        // The calling uid is now named after another package, so the same query is refused.
        assertTrue(Device.bindAs("com.other.app").processXML(query).contains("Caller is Unauthorized"));
    }

    @Test
    public void parmQueriesAnswerVersionAndRefuseTheRest() throws Exception {
        String version = host.processXML(request("<parm-query name=\"Version\"/>"));
        assertTrue(version, version.contains("<parm name=\"Version\" value=\"1.0\"/>"));
        assertTrue(version.contains("version=\"8.1\""));

        String other = host.processXML(request("<parm-query name=\"Colour\"/>"));
        assertTrue(other, other.contains("<parm-error desc=\"Unsupported parm\" name=\"Colour\" value=\"unsupported\"/>"));

        // The characteristic type is not LicenseMgr, so the parm-query is answered with a query
        // error.
        String otherType = host.processXML("<wap-provisioningdoc><characteristic type=\"Clock\"><parm-query name=\"Version\"/>"
                + "</characteristic></wap-provisioningdoc>");
        assertTrue(otherType, otherType.contains("desc=\"Query Error\""));
        assertTrue(otherType.contains("Characteristic Types is not LicenseMgr"));
    }

    @Test
    public void embeddedLicenseReachesTheLicenceCheck() throws Exception {
        String blob = Base64.encodeToString(LICENSE.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // VerifyMethod 1 checks the standard feature name, and FeatureA matches the license, so
        // the request passes the plug-in's own check and reaches GLL, which logs the failure.
        String reply = host.processXML(parms("LicenseChoice", "symbol", "LicenseAction", "apply", "LicenseMethod", "embed",
                "VerifyMethod", "1", "VerifyStandardFeatureName", "FeatureA", "LicenseBlob", blob));

        assertTrue(reply, reply.contains("APPLY_LICENSE_FAILED"));
        assertTrue(loggedBy("GLL", "Invalid license param"));
    }

    @Test
    public void embeddedLicenseWithAnotherFeatureNameIsRefusedBeforeTheCheck() throws Exception {
        String blob = Base64.encodeToString(LICENSE.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // There is no LicenseChoice parm, yet the apply runs. VerifyMethod 2 compares the custom
        // name FeatureB with FeatureA, so the plug-in refuses it itself and GLL never logs.
        String reply = host.processXML(parms("LicenseAction", "apply", "LicenseMethod", "embed",
                "VerifyMethod", "2", "VerifyCustomFeatureName", "FeatureB", "LicenseBlob", blob));

        assertTrue(reply, reply.contains("APPLY_LICENSE_FAILED"));
        assertTrue(loggedBy("LicenseMgrService", "customfeaturename is not equal"));
        assertFalse(loggedBy("GLL", "Invalid license param"));
    }

    @Test
    public void referencedLicenseFileReachesTheLicenceCheckAndAMissingOneFails() throws Exception {
        File file = folder.newFile("license.xml");
        // Puts a line break between tags, so the reference path is tried on a file that spans
        // several lines.
        Files.write(file.toPath(), LICENSE.replace("><", ">\n<").getBytes(StandardCharsets.UTF_8));
        String reply = host.processXML(parms("LicenseChoice", "symbol", "LicenseAction", "apply", "LicenseMethod", "reference",
                "LicensePathAndFileName", file.getPath()));
        assertTrue(reply, reply.contains("APPLY_LICENSE_FAILED"));
        assertTrue(loggedBy("GLL", "Invalid license param"));

        // Drops the GLL line logged by the first request, so the assertFalse below reflects only
        // the missing-file request.
        ShadowLog.clear();
        String missing = host.processXML(parms("LicenseAction", "apply", "LicenseMethod", "reference",
                "LicensePathAndFileName", folder.getRoot() + "/none.xml"));
        assertTrue(missing.contains("APPLY_LICENSE_FAILED"));
        assertFalse(loggedBy("GLL", "Invalid license param"));
    }

    @Test
    public void removeAndInvalidActionsAndChoices() throws Exception {
        // Nothing has been applied, so removing by either the standard or the custom name is
        // expected to fail.
        String remove = host.processXML(parms("LicenseChoice", "symbol", "LicenseAction", "remove",
                "SelectStandardFeatureName", "FeatureA"));
        assertTrue(remove, remove.contains("REMOVE_LICENSE_FAILED"));

        String custom = host.processXML(parms("LicenseAction", "remove", "SelectCustomFeatureName", "FeatureA"));
        assertTrue(custom.contains("REMOVE_LICENSE_FAILED"));

        assertTrue(host.processXML(parms("LicenseAction", "install")).contains("INVALID_LEGACY_LICENSE_ACTION"));
        assertTrue(host.processXML(parms("LicenseChoice", "other", "LicenseAction", "apply")).contains("INVALID_LICENSE_CHOICE"));
    }

    @Test
    public void legacyQueriesAnswerNotLicensedAndUnknownQueriesAreRefused() throws Exception {
        // A bare characteristic-query at the document's top level asks about all licenses.
        String all = host.processXML("<wap-provisioningdoc><characteristic-query type=\"LicenseMgr\"/></wap-provisioningdoc>");
        assertTrue(all, all.contains("Feature is not licensed"));

        String one = host.processXML(request("<characteristic-query type=\"ExistingLicense\"/>"
                + "<parm name=\"SelectCustomFeatureName\" value=\"FeatureA\"/>"));
        assertTrue(one, one.contains("Feature is not licensed"));

        String unknown = host.processXML(request("<characteristic-query type=\"Other\"/>"));
        assertTrue(unknown, unknown.contains("INVALID_QUERY_VALUE"));
    }

    private static boolean loggedBy(String tag, String message) {
        // Matches by substring across every line logged under the tag since the last
        // ShadowLog.clear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
