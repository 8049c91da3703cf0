/*
 * Receives Wi-Fi events: connection, validated internet, enable switch and signal level from 0 to
 * 4.
 */
package com.htc.wifi;

public interface WifiInfoCallback {

	public void onSSIDConnected(String ssid);
	public void onSSIDDisconnected();
	public void onInternetConnected(String ssid);
	public void onInternetDisconnected();
	public void onEnableChanged(boolean enable);
	public void onRSSIChanged(int value);
}
