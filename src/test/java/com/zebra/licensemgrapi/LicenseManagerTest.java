/*
 * Tests LicenseManager under Robolectric against a LicenseMgrServiceStandIn binder that setUp
 * registers with the shadow application. connect builds a manager whose listener appends each
 * connection state to heard, calls InitLicenseManager, and then runs the main looper so that the
 * posted connection callback has happened before any assertion. FlakyContext makes the first binds
 * fail so that the manager's retry schedule can be counted.
 */
package com.zebra.licensemgrapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.zebra.licensemgrservice.LicenseMgrResults;
import com.zebra.licensemgrservice.LicenseMgrServiceStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client library as LicenseMgrService uses it, bound to the license-manager stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    /**
     * The shadow application answers only binds to this intent, so it has to equal the intent
     * LicenseManager binds with, both action and package.
     */
    private static final Intent BIND_INTENT = new Intent("com.remote.service.LICENSEMGRSERVICE").setPackage("com.zebra.licensemgrservice");

    /**
     * The listener appends to this list in call order, so true is recorded on connect and false on
     * disconnect.
     */
    private final List<Boolean> heard = new ArrayList<Boolean>();
    private final LicenseMgrListener listener = heard::add;

    /** Fails the first failures binds, then binds as the application does. */
    private static class FlakyContext extends ContextWrapper {
        int binds;
        final int failures;

        FlakyContext(int failures) {
            super(RuntimeEnvironment.getApplication());
            this.failures = failures;
        }

        @Override
        public boolean bindService(Intent service, ServiceConnection conn, int flags) {
            // Pre-increment plus short-circuit: with failures 1, the first call sees binds 1 and
            // returns false without reaching the application, and the second sees 2 and binds for
            // real.
            return ++binds > failures && super.bindService(service, conn, flags);
        }
    }

    @Before
    public void setUp() {
        // Each test registers a new binder, so license sources added in one test never show up in
        // another.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BIND_INTENT,
                new ComponentName("com.zebra.licensemgrservice", "LicenseMgrService"), new LicenseMgrServiceStandIn());
    }

    private LicenseManager connect(Context context) {
        LicenseManager licenseManager = new LicenseManager(context, listener);
        licenseManager.InitLicenseManager();
        // Without this idle, onServiceConnected has not run yet and isServiceConnected is still
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        return licenseManager;
    }

    @Test
    public void bindsTellsTheListenerAndHandsCallsOn() {
        LicenseManager licenseManager = connect(RuntimeEnvironment.getApplication());

        assertTrue(licenseManager.isServiceConnected);
        assertEquals(List.of(true), heard);
        assertEquals(LicenseMgrResults.STATUS_CODE.LICENSE_SUCCESS,
                licenseManager.AddLicenseSource("Custom Cloud", "Mine", "https://one.example").statusCode);
        assertEquals("Mine", licenseManager.getLicenseSources().get(0).getServerFriendlyName());
        // LicenseMgrServiceStandIn answers every offline activation with LICENSE_FAILURE, so this
        // LICENSE_INVALID_SERVER_TYPE must come from LicenseManager before the call is handed on.
        assertEquals(LicenseMgrResults.STATUS_CODE.LICENSE_INVALID_SERVER_TYPE, licenseManager.activateOfflineLicense(
                new byte[] {1}, LicenseManager.LICENSE_SERVER_TYPE.CUSTOM_SERVER).statusCode);
    }

    @Test
    public void retriesAFailedBindAndGivesUpAfterTheLastRetry() {
        FlakyContext once = new FlakyContext(1);
        LicenseManager licenseManager = connect(once);
        assertFalse(licenseManager.isServiceConnected);
        // A retry is expected within 200 ms of the failed first bind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(licenseManager.isServiceConnected);
        // Exactly two binds show that retrying stops once a bind succeeds.
        assertEquals(2, once.binds);

        FlakyContext never = new FlakyContext(Integer.MAX_VALUE);
        connect(never);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Seven calls are the bind from InitLicenseManager plus six retries, after which the
        // manager stops trying.
        assertEquals(7, never.binds);
    }

    @Test
    public void disconnectIsHeardUntilCleanUpAndUnbindReleasesTheConnection() {
        LicenseManager licenseManager = connect(RuntimeEnvironment.getApplication());
        // This is the connection LicenseManager passed to bindService, the only bind this test
        // made.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);

        // Calling the callback directly acts as the service going away.
        connection.onServiceDisconnected(null);
        assertFalse(licenseManager.isServiceConnected);
        assertEquals(List.of(true, false), heard);

        licenseManager.cleanUp();
        connection.onServiceConnected(null, new LicenseMgrServiceStandIn());
        assertTrue(licenseManager.isServiceConnected);
        // After cleanUp the manager still tracks the connection state, but the listener hears
        // nothing more.
        assertEquals(2, heard.size());

        licenseManager.unbindLicenseMgr();
        // Unbinding has to hand back the same connection object that was bound.
        assertEquals(List.of(connection), shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
    }
}
