package com.zebra.licensemgrapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zebra.licensemgrservice.FeatureDetail;
import com.zebra.licensemgrservice.ILicenseMgrService;
import com.zebra.licensemgrservice.LicenseMgrResults;
import com.zebra.licensemgrservice.LicenseSourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Entry and exit point for all functionality exposed by the LicenseManager service
 */
public class LicenseManager {

    /**
     * <p>
     * Enumeration to represent license server types 
     */
    public enum LICENSE_SERVER_TYPE {
        /**
         * Only PRODUCTION_SERVER and UAT_SERVER are accepted by activateOfflineLicense. The custom
         * types are rejected there.
         */
        PRODUCTION_SERVER,
        UAT_SERVER,
        CUSTOM_PRODUCTION_SERVER,
        CUSTOM_UAT_SERVER,
        CUSTOM_SERVER
    }

    /**
     * Set only in onServiceConnected and cleared on disconnect and unbind. Every service call below
     * uses it, so calls belong after the listener reports true.
     */
    private ILicenseMgrService mService;
    private ServiceConnection mServiceConnection;

    private Context mContext = null;
    public boolean isServiceConnected = false;
    /**
     * Threads may wait on this lock until onServiceConnected calls notifyAll. Waiters should
     * recheck isServiceConnected after waking.
     */
    public final Object sharedLock = new Object();

    private static final String TAG = "LicenseMgrService";

    private LicenseMgrListener listener;
    /**
     * new Handler() attaches to the looper of the constructing thread, so the instance must be
     * built on a looper thread, and retries run there.
     */
    private Handler handler = new Handler();
    private int serviceConnectionRetryCount = 0;

    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Retries a failed bind every 200 ms. Starting from zero, the count reaches 6 after six
     * retries, about 1.2 s. It then resets to zero and retrying stops. A successful bindService
     * posts nothing further, and the connection callback resets the count.
     */
    private final Runnable serviceConnectionRetryThread = new Runnable() {

        @Override
        public void run() {
            serviceConnectionRetryCount += 1;
            Log.i(TAG, "LicenseManager Service serviceConnectionRetryCount = " + serviceConnectionRetryCount);
            Intent it = new Intent();
            it.setAction("com.remote.service.LICENSEMGRSERVICE");
            it.setPackage("com.zebra.licensemgrservice");
            if (!mContext.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                if (serviceConnectionRetryCount > MAX_RETRY_COUNT) {
                    serviceConnectionRetryCount = 0;
                    Log.i(TAG, "LicenseManager Service serviceConnectionRetryCount MAX reached");
                } else {
                    handler.postDelayed(this, 200);
                }
            }

        }
    };

    /**
     * <p>
     * Constructor
     * @param context Current activity context
     * @param listener LicenseMgr Service connection status callback listener
     */
    public LicenseManager(Context context, LicenseMgrListener listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * <p>
     * Constructor
     * @param context Current activity context
     */
    public LicenseManager(Context context) {
        // Without a listener, connection changes are only logged and reflected in
        // isServiceConnected.
        mContext = context;
    }

    /**
     * <p>
     * This method initializes LicenseManager communication with the LicenseMgrService
     */
    public void InitLicenseManager() {

        // The connection object is made on the first call and reused by later calls and the retry
        // runnable, so one unbind releases every bind made with it.
        if (mServiceConnection == null) mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

                Log.i(TAG, "LicenseManager Service Disconnected");
                mService = null;
                serviceConnectionRetryCount = 0;
                isServiceConnected = false;
                try {
                    if (listener != null) {
                        listener.LicenseMgrServiceConnectionStatus(isServiceConnected);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // After a disconnect, a rebind goes through the same retry runnable, with the
                // count reset so it gets the full retry budget.
                handler.postDelayed(serviceConnectionRetryThread, 200);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                Log.i(TAG, "LicenseManager Service Connected");
                mService = ILicenseMgrService.Stub.asInterface(service);
                serviceConnectionRetryCount = 0;
                // The flag is set before notifyAll so woken waiters see true.
                isServiceConnected = true;

                synchronized (sharedLock) {
                    sharedLock.notifyAll();
                }

                try {
                    if (listener != null) {
                        listener.LicenseMgrServiceConnectionStatus(isServiceConnected);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        };
        // The count is reset so a fresh init gets all retries.
        serviceConnectionRetryCount = 0;
        // Binding is skipped while a service reference is still held.
        if (mService == null) {
            Intent it = new Intent();
            it.setAction("com.remote.service.LICENSEMGRSERVICE");
            it.setPackage("com.zebra.licensemgrservice");
            if (!mContext.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                handler.postDelayed(serviceConnectionRetryThread, 200);
            }
        }
    }

    /**
     * <p>
     * This method refreshes all existing entitlements (features and status) from currently bound LicenseSources
     * @link LicenseMgrResults
     */
    public LicenseMgrResults RefreshEntitlements() {
        // On RemoteException the freshly constructed result is returned unchanged. The other
        // result-returning calls below follow the same pattern.
        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrRefreshEntitlements();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * <p>
     * This method attempts to acquire units of the requested feature.
     * @param FeatureName : Name of the feature
     * @param Version : Version of the Feature
     * @param Count: Count to request units of the feature
     * @link LicenseMgrResults
     */
    public LicenseMgrResults AcquireFeature(String FeatureName, String Version, int Count) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrAcquireFeature(FeatureName, Version, Count);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * This method returns all acquired features.
     * @link LicenseMgrResults
     */
    public LicenseMgrResults ReturnAllFeatures() {
        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrReturnAllFeatures();
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * <p>
     * This method queries the list of features with currently active and valid entitlements for a restricted or unrestricted feature.
     * @return List of [FeatureDetail]
     */
    public List<FeatureDetail> getAvailableFeatures() {

        List<FeatureDetail> features = new ArrayList<FeatureDetail>();
        try {
            features = mService.LicenseMgrGetAvailableFeatures();
            // An empty list from the service becomes null, whereas a RemoteException leaves the
            // initial empty list. Callers must handle both null and empty.
            if(features.size()==0)
                features = null;
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return features;
    }


    /**
     * <p>
     * This method attempts to bind a set of entitlements to the local device
     * @param activationID : Activation ID
     * @param quantity : Quantity of entitlements
     * @link LicenseMgrResults
     */
    public LicenseMgrResults activateLicense(String activationID, int quantity) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrActivateLicense(activationID, quantity);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * This method attempts to obtain all entitlements, including features and quantities of features,
     * associated with a license from the LicenseSource bound to the Activation ID
     * @param activationID : Activation ID
     * @link LicenseMgrResults
     */
    public LicenseMgrResults refreshLicense(String activationID) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrRefreshLicense(activationID);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * This method attempts to return one or more licenses
     * @param activationID : Activation ID
     * @param quantity : Quantity
     * @link LicenseMgrResults
     */
    public LicenseMgrResults returnLicense(String activationID, int quantity) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrReturnLicense(activationID, quantity);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * This method attempts to return licenses for a currently bound LicenseSource
     * @link LicenseMgrResults
     */
    public LicenseMgrResults returnLicensesForSource() {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrReturnLicensesForSource();
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * This method allows to configure the LicenseManager to use the provided parameters to an existing or new cloud based License Source
     * @param serverType : Server Type
     * @param serverFriendlyName : Server Friendly Name
     * @param serverUrl : Enter Server URL
     * @link LicenseMgrResults
     */
    public LicenseMgrResults SetLicenseSource(String serverType, String serverFriendlyName, String serverUrl) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrSetLicenseSource(serverType, serverFriendlyName, serverUrl);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * This method allows to configure the LicenseManager to use the provided parameters to an existing or new cloud based License Source
     * @param serverType : Server Type
     * @param serverName : Server Name
     * @param serverUrl : Enter Server URL
     * @link LicenseMgrResults
     */
    public LicenseMgrResults AddLicenseSource(String serverType, String serverName, String serverUrl) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrAddLicenseSource(serverType, serverName, serverUrl);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * <p>
     * This method allows to remove a configured license source, by server name.
     * @param serverType : Server Type
     * @param serverName : Server Name
     * @param serverUrl : Enter Server URL
     * @link LicenseMgrResults
     */
    public LicenseMgrResults RemoveLicenseSource(String serverType, String serverName, String serverUrl) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrRemoveLicenseSource(serverType, serverName, serverUrl);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * This method allows to get a list of configured license sources
     * @return List of [LicenseSourceInfo]
     */
    public List<LicenseSourceInfo> getLicenseSources() {

        List<LicenseSourceInfo> licensesources = new ArrayList<LicenseSourceInfo>();
        try {
            licensesources = mService.LicenseMgrGetLicenseSources();
            if(licensesources.size()==0)
            {
                licensesources = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return licensesources;

    }

    /**
     * <p>
     * This method allows to get a list of configured license sources for given AID
     * @param activationID : Activation ID
     * @return List of [LicenseSourceInfo]
     */
    public List<LicenseSourceInfo> getLicenseSourcesForAid(String activationID) {

        List<LicenseSourceInfo> licensesources = new ArrayList<LicenseSourceInfo>();
        try {
            licensesources = mService.LicenseMgrGetLicenseSourcesForAid(activationID);
            // A null list from the service is mapped to null as well.
            if (licensesources == null || licensesources.size()==0)
            {
                licensesources = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return licensesources;
    }


    /**
     * <p>
     * This method allows to clear all configured license sources
     * @link LicenseMgrResults
     */
    public LicenseMgrResults ClearLicenseSources() {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrClearLicenseSources();
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * Determines if the provided activation ID is an already bound OEM/preactivated license.
     * @param activationID : Activation ID
     * @link LicenseMgrResults
     */
    public LicenseMgrResults isPreactivatedLicense(String activationID) {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrIsPreactivatedLicense(activationID);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * Determines if the system has detected windback
     * @link LicenseMgrResults
     */
    public LicenseMgrResults isWindbackDetected() {

        LicenseMgrResults result = new LicenseMgrResults();
        try
        {
            result = mService.LicenseMgrIsWindbackDetected();
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * Fetch current version of LicenseMgr service
     */
    public String getVersion() {

        // Returns "" on RemoteException.
        String result = "";
        try
        {
            result = mService.LicenseMgrGetVersion();
        }catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>
     * Activates a license on the device using the provided input data and server type.
     * @param licenseData : License Data
     * @param license_server_type : Server Type
     * @link LicenseMgrResults
     */
    public LicenseMgrResults activateOfflineLicense(byte[] licenseData, LICENSE_SERVER_TYPE license_server_type) {

        int serverType;
        LicenseMgrResults result = new LicenseMgrResults();

        // Offline activation passes 0 for production and 1 for UAT. Other types return
        // LICENSE_INVALID_SERVER_TYPE without contacting the service.
        switch (license_server_type) {
            case PRODUCTION_SERVER:
                serverType = 0;
                break;
            case UAT_SERVER:
                serverType = 1;
                break;
            default:
                result.statusCode = LicenseMgrResults.STATUS_CODE.LICENSE_INVALID_SERVER_TYPE;
                return result;
        }
        try {
            result = mService.LicenseMgrActivateOfflineLicense(licenseData, serverType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    int getServerCode(LICENSE_SERVER_TYPE license_server_type) {
        return 0;
    }

    String getServerType(LICENSE_SERVER_TYPE license_server_type) {
        return "Jordan";
    }

    /**
     * <p>
     * This method unbinds LicenseManager from LicenseMgrService
     */
    public void unbindLicenseMgr() {
        try {
            // Unbinds whenever a bind was made, connected or not, and stops pending rebinds. A
            // never-initialized instance keeps its context.
            if (mServiceConnection != null) {
                handler.removeCallbacks(serviceConnectionRetryThread);
                mContext.unbindService(mServiceConnection);
                mServiceConnection = null;
                mService = null;
                isServiceConnected = false;
                // mContext is set only by the constructors, so this instance cannot bind again
                // after this.
                mContext = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * This method nullifies LicenseMgr Listener
     */
    public void cleanUp() {
        // The connection callbacks check listener for null. After this they only log and update
        // isServiceConnected, and a disconnect still schedules rebinds.
        listener = null;
    }
}
