/*
 * Receives adapter on/off changes and the names of devices that connect or disconnect.
 */
package com.htc.bluetooth;

public interface BluetoothInfoCallback {
	void onEnableChanged(boolean isEnable);

	void onDeviceConnected(String name);

	void onDeviceDisconnected(String name);

}
