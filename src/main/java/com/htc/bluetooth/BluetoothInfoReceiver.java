/*
 * Turns Bluetooth broadcasts into BluetoothInfo.callback calls, and does nothing while no callback
 * is bound.
 */
package com.htc.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("deprecation")
public class BluetoothInfoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothInfo.callback == null) {
			return;
		}

		String action = intent.getAction();
		if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
			// The enabled flag is read from the adapter at delivery time rather than from the
			// intent's extras. A missing adapter stops the callback.
			BluetoothManager btManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

			if (btManager.getAdapter() == null) {
				return;
			}
			boolean isEnable = btManager.getAdapter().isEnabled();
			BluetoothInfo.callback.onEnableChanged(isEnable);
		} else if ("android.bluetooth.device.action.ACL_CONNECTED".equals(action)) {
			// An ACL event without a device extra is ignored. The device name, which getName can
			// report as null, is passed through unchecked.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device == null) {
				return;
			}
			BluetoothInfo.callback.onDeviceConnected(device.getName());
		} else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
			// Disconnects are handled the same way as connects: a missing device extra is ignored,
			// and the name is passed through unchecked.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device == null) {
				return;
			}
			BluetoothInfo.callback.onDeviceDisconnected(device.getName());
		}
	}
}
