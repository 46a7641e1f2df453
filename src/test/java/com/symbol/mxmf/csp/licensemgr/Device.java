package com.symbol.mxmf.csp.licensemgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.mxmf.MxFrameworkServiceStandIn;
import com.zebra.licensemgrservice.LicenseMgrServiceStandIn;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

/**
 * Plays the device's and the host's part for the tests and the start example: the device folders,
 * the license-manager app and the framework service, and binding the plug-in as the framework does.
 */
final class Device {

    static final String LICENSE_FOLDER = "/enterprise/device/settings/license/private/";
    static final String DSD_FILE = "/enterprise/device/settings/csp/LicenseMgr.dsd";
    static final String FRAMEWORK_PKG = "com.symbol.mxmf";
    private static final int FRAMEWORK_UID = 10123;

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes the folders a device has under /enterprise/device/settings/. */
    static void makeFolders() {
        new File(LICENSE_FOLDER).mkdirs();
        new File(DSD_FILE).getParentFile().mkdirs();
    }

    static Intent licenseManagerIntent() {
        return new Intent("com.remote.service.LICENSEMGRSERVICE").setPackage("com.zebra.licensemgrservice");
    }

    /** Installs the license-manager app and answers LicenseManager's bind with its stand-in. */
    static LicenseMgrServiceStandIn installLicenseManager() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.zebra.licensemgrservice";
        shadowOf(app().getPackageManager()).installPackage(info);
        LicenseMgrServiceStandIn standIn = new LicenseMgrServiceStandIn();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(licenseManagerIntent(),
                new ComponentName(info.packageName, "com.zebra.licensemgrservice.LicenseMgrService"), standIn);
        return standIn;
    }

    static MxFrameworkServiceStandIn registerFramework() {
        MxFrameworkServiceStandIn framework = new MxFrameworkServiceStandIn();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(FRAMEWORK_PKG, "com.symbol.mxmf.MxFrameworkService"), framework);
        return framework;
    }

    /** Creates the plug-in and binds it with a calling uid named callerPackage. */
    static IMxFrameworkService bindAs(String callerPackage) {
        ServiceController<LicenseMgrService> controller = Robolectric.buildService(LicenseMgrService.class).create();
        ShadowBinder.setCallingUid(FRAMEWORK_UID);
        shadowOf(app().getPackageManager()).setNameForUid(FRAMEWORK_UID, callerPackage);
        return IMxFrameworkService.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
