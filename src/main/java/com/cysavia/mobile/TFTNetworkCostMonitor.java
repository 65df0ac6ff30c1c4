/*
 * Tracks whether the device's default network is metered and passes that to native code as an
 * integer cost. startMonitoring registers one shared instance of this callback with the
 * connectivity service, and stopMonitoring unregisters it and clears the shared state. Both
 * methods are synchronized, so the two static fields always change together. On each capabilities
 * change of the default network, onCapabilitiesChanged reduces the network to one of two cost
 * codes and passes it to nativeOnNetworkCostChanged.
 */
package com.cysavia.mobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public final class TFTNetworkCostMonitor extends ConnectivityManager.NetworkCallback {

    private static final String TAG = "TFTNetworkCostMonitor";
    /**
     * Cost codes handed to native code: a network without the not-metered capability maps to 2,
     * and one with it maps to 1.
     */
    private static final int NETWORK_COST_METERED = 2;
    private static final int NETWORK_COST_UNMETERED = 1;

    /**
     * The registered instance and the manager it was registered with are either both set or both
     * null, and only change under the class lock.
     */
    private static TFTNetworkCostMonitor callback;
    private static ConnectivityManager connectivityManager;

    public static synchronized void startMonitoring(Context context) {
        Log.i(TAG, "Registering with ConnectivityManager");
        if (context == null) {
            Log.e(TAG, "Could not register with ConnectivityManager; context was null.");
            return;
        }

        // A second call while registered returns early, so only one callback is ever registered;
        // stopMonitoring must run before monitoring can start again.
        if (callback != null) {
            Log.w(TAG, "startMonitoring already invoked - ignoring this invocation.");
            return;
        }

        // Prefers the application context and falls back to the given context if that returns
        // null.
        Context applicationContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager)((applicationContext != null ? applicationContext : context).getSystemService(Context.CONNECTIVITY_SERVICE));
        callback = new TFTNetworkCostMonitor();
        try {
            connectivityManager.registerDefaultNetworkCallback(callback);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to register default network callback", ex);
            // Both fields are reset on failure, so a later startMonitoring can retry and
            // stopMonitoring reports that nothing was initialized.
            callback = null;
            connectivityManager = null;
        }
    }

    public static synchronized void stopMonitoring() {
        Log.i(TAG, "Unregistering from ConnectivityManager");
        if (connectivityManager == null || callback == null) {
            Log.e(TAG, "Could not unregister from ConnectivityManager, fields were not initialized. Was `startMonitoring` called?");
            return;
        }

        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (Exception ex) {
            Log.w(TAG, "Failed to unregister from ConnectivityManager.", ex);
        }

        // The fields are cleared even when unregistering threw, so monitoring can be started again
        // afterwards.
        callback = null;
        connectivityManager = null;
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // Example: a network reporting NET_CAPABILITY_NOT_METERED yields 1, and one without it
        // yields 2.
        int networkCost = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ? NETWORK_COST_UNMETERED : NETWORK_COST_METERED;
        try {
            nativeOnNetworkCostChanged(networkCost);
        } catch (UnsatisfiedLinkError ex) {
            Log.e(TAG, "Failed to notify native network cost monitor", ex);
        }
    }

    public static native void nativeOnNetworkCostChanged(int networkCost);
}
