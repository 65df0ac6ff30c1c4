/*
 * Tells native code whether any validated internet connection exists. The constructor stores the
 * native pointer, reports Disconnected only when there is no active network, and registers this
 * object for Wi-Fi, cellular and Ethernet networks with internet capability. Capability callbacks
 * record each network's validated flag in a map, and the overall state is connected when any entry
 * is true. Every report goes through the synchronized instance update, which drops it once the
 * pointer is zero, as it is after unregisterCallback.
 */
package com.cysavia.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

public class ConnectivityProviderOS extends ConnectivityManager.NetworkCallback {

	/**
	 * Receives Connected (101) or Disconnected (102) along with the pointer given to the
	 * constructor.
	 */
	public static native void updateNetworkConnectivity(int event, long nativePtr);

	public static final String TAG = "connectivity-provider";
	/**
	 * Keyed by Network.toString(); the value is whether that network had NET_CAPABILITY_VALIDATED
	 * in its latest capabilities.
	 */
	private Map<String, Boolean> networkValidatedMap = new HashMap<String, Boolean>();
	private ConnectivityManager connectivityManager = null;
	private long nativeConnectivityProviderOSPtr = 0;

    public interface ConnectivityUpdateType {
        public static final int Connected = 101;
        public static final int Disconnected = 102;
    };

	public synchronized void updateNetworkConnectivity(boolean isConnected) {
		// A zero pointer means none was given or it was cleared by unregisterCallback, so nothing
		// reaches native code.
		if (nativeConnectivityProviderOSPtr == 0) return;
        updateNetworkConnectivity(isConnected ? ConnectivityUpdateType.Connected : ConnectivityUpdateType.Disconnected, nativeConnectivityProviderOSPtr);
	}

	public ConnectivityProviderOS(Context context, long nativePtr) {
		connectivityManager = context.getSystemService(ConnectivityManager.class);
		nativeConnectivityProviderOSPtr = nativePtr;
		// Only the disconnected case is reported here; a connected state is reported from the
		// first validated capability callback.
		if (connectivityManager.getActiveNetwork() == null) {
			updateNetworkConnectivity(false);
		}
		registerCallback();
	}

	private void registerCallback() {
		// Multiple transport types widen the request, so a network on any one of them matches,
		// provided it has internet capability.
		NetworkRequest networkRequest = new NetworkRequest.Builder()
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
				.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
				.build();
		connectivityManager.registerNetworkCallback(networkRequest, this);
	}

	// Tracks validation per network and reports only when the overall connected state changes
	@Override
	public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
		super.onCapabilitiesChanged(network, networkCapabilities);
		Boolean hasValidatedCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		String key = network.toString();

		// With {A:true}, an unvalidated B arriving gives true before and after, so nothing is
		// sent; A turning false gives true then false, so Disconnected is sent.
		boolean wasConnectedBefore = networkValidatedMap.containsValue(true);
		networkValidatedMap.put(key, hasValidatedCapability);
		boolean isConnected = networkValidatedMap.containsValue(true);

		if (wasConnectedBefore != isConnected) {
			updateNetworkConnectivity(isConnected);
		}
	}

	@Override
	public void onLost(Network network) {
		super.onLost(network);
		networkValidatedMap.remove(network.toString());

		// Reports on every loss, even when the overall state is unchanged; for example, losing an
		// unvalidated network while another is validated sends Connected again.
		updateNetworkConnectivity(networkValidatedMap.containsValue(true));
	}

	public synchronized void unregisterCallback() {
		// Clear the pointer first, under the lock an update holds while it calls native code, so a
		// callback still in flight cannot reach freed native state.
		nativeConnectivityProviderOSPtr = 0;
		connectivityManager.unregisterNetworkCallback(this);
	}
}
