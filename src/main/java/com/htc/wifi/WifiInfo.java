/*
 * Tracks Wi-Fi and network state and reports it to one listener. bindCallback stores the listener,
 * and startListener registers a broadcast receiver for Wi-Fi intents and, on API 24 and above, a
 * default-network callback; both forward events to that stored listener. Bind before starting,
 * because stopListener clears the listener along with the receiver. The receiver and listener are
 * static, so every instance shares them. The other public methods are one-off queries of the
 * current state.
 */
package com.htc.wifi;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class WifiInfo extends Application {

	/**
	 * Non-null while listening; startListener refuses to register again until stopListener sets it
	 * back to null.
	 */
	public static WifiInfoReceiver receiver;
	/**
	 * Read by WifiInfoReceiver as WifiInfo.callback; each dispatch path checks it for null before
	 * calling.
	 */
	public static WifiInfoCallback callback;
	/**
	 * Captured by startListener so the network callback can look up the SSID on later events.
	 */
	private Context context;

	public boolean bindCallback(WifiInfoCallback bindCallback) {
		callback = bindCallback;
		return true;
	}

	public boolean startListener(final Context activity) {

		if (receiver == null) {

			context = activity;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
			intentFilter.addAction("android.net.wifi.STATE_CHANGE");
			intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
			receiver = new WifiInfoReceiver();
			// The receiver is registered on the caller's context, so stopListener should be given
			// the same context to unregister it.
			activity.registerReceiver(receiver, intentFilter);

			final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Default-network callbacks need API 24; below that, only the broadcast receiver
			// delivers events.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				connectivityManager.registerDefaultNetworkCallback(networkCallback);
			}

			return true;
		}

		return false;
	}

	public boolean stopListener(final Context activity) {

		if(receiver == null){
			return false;
		}

		activity.unregisterReceiver(receiver);
		receiver = null;
		// The listener is cleared too, so a later startListener needs bindCallback again before
		// events reach the caller.
		callback = null;

		if (networkCallback == null) {
			return false;
		}
		
		final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registered only on API 24 and above, as in startListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
		}
		
		return true;
	}

	public boolean isEnable(final Context activity) {

		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}

		return wifiManager.isWifiEnabled();
	}

	public String getSSID(final Context activity) {

		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return "";
		}

		android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return "";
		}

		return wifiInfo.getSSID();
	}

	public int getRSSI(final Context activity) {

		WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return -1;
		}

		android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return -1;
		}

		// Maps the raw RSSI into 5 buckets, giving 0 (weakest) to 4 (strongest); the -1 returns
		// above mark a missing service or missing connection info.
		return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
	}

	/**
	 * Reports whether the active network of any type is connected; no SSID is compared.
	 */
	public boolean isSSIDConnected(Context activity) {

		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}

		return networkInfo.isConnected();
	}

	/**
	 * Requires a connected active network whose capabilities include VALIDATED, which the system
	 * sets once its connectivity check succeeds.
	 */
	public boolean isInternetConnected(Context activity) {

		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}

		if (networkInfo.isConnected() == false) {
			return false;
		}

		NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
		return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
	}
	
	/**
	 * Follows the same path as isInternetConnected but tests for CAPTIVE_PORTAL, which the system
	 * sets when a sign-in page blocks access.
	 */
	public boolean isAuthNeeded(Context activity) {

		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}

		if (networkInfo.isConnected() == false) {
			return false;
		}

		NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
		return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
	}


	/**
	 * Edge flag for the network callback: true once validated internet has been reported, so
	 * connect and disconnect events fire once per transition.
	 */
	private boolean isDeviceConnected = false;
	private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			// Fires for each newly available default network; this path neither reads nor sets the
			// edge flag.
			if(callback != null){
				callback.onSSIDConnected(getSSID(context));
			}
		}

		@Override
		public void onLost(Network network) {
			// A disconnect is reported only if validated internet was reported earlier; a network
			// lost before validation produces no event.
			if (isDeviceConnected == true) {
				isDeviceConnected = false;
				if(callback != null){
					callback.onSSIDDisconnected();
				}
			}
		}

		@Override
		public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
			boolean hasInternetCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			boolean hasValidatedCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

			// Capability updates without INTERNET leave the flag and the listener untouched.
			if (hasInternetCapability) {
				// Example: an update with INTERNET and VALIDATED while the flag is false sets it
				// and reports connected. A later update with INTERNET but no VALIDATED clears it
				// and reports disconnected. Repeats of either state report nothing.
				if (hasValidatedCapability && !isDeviceConnected) {
					isDeviceConnected = true;
					if(callback != null){
						callback.onInternetConnected(getSSID(context));
					}
				} else if (!hasValidatedCapability && isDeviceConnected) {
					if(isDeviceConnected && callback != null){
						isDeviceConnected = false;
						if (callback != null) {
							callback.onInternetDisconnected();
						}
					}
				}
			}
		}

		@Override
		public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
		}
	};
	

}
