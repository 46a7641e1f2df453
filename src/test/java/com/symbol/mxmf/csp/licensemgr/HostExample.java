package com.symbol.mxmf.csp.licensemgr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.mxmf.MxFrameworkServiceStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, not a test: boots the device, lets the plug-in register with the framework
 * stand-in, then sends it each request file named by -Drequests=a.xml,b.xml as the framework does.
 * Run it with: mvn -q test -Dtest=HostExample -Drequests=examples/query-version.xml
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Device.makeFolders();
        Device.installLicenseManager();
        MxFrameworkServiceStandIn framework = Device.registerFramework();

        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idle();
        Intent started = shadowOf(Device.app()).getNextStartedService();
        Robolectric.buildService(LicenseMgrService.class, started).create().startCommand(0, 1);
        Device.idle();
        System.out.println("Registration received by the framework:\n" + framework.getRegistration());
        System.out.println("DSD " + Device.DSD_FILE + (new File(Device.DSD_FILE).isFile() ? " is there" : " is missing"));

        IMxFrameworkService plugin = Device.bindAs(Device.FRAMEWORK_PKG);
        for (String path : System.getProperty("requests", "").split(",")) {
            if (!path.isEmpty()) {
                String request = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
                System.out.println("\n" + path + ":\n" + plugin.processXML(request));
            }
        }
    }
}
