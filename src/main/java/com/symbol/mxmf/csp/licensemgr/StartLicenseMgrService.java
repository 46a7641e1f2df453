package com.symbol.mxmf.csp.licensemgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts LicenseMgrService when the device has booted, so that the service registers this CSP
 * with the Mx framework.
 */
public class StartLicenseMgrService extends BroadcastReceiver {

    /** Debug logging switch shared by the app; off for a release. */
    public static final boolean DEBUG = false;

    private static final String TAG = "StartLicenseMgrService";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (DEBUG) {
                Log.d(TAG, "onReceive: starting LicenseMgrService");
            }
            context.startService(new Intent(context, LicenseMgrService.class));
        }
    }
}
