/*
 * Exposes Bluetooth state. Query methods check whether the adapter is enabled and which bonded
 * devices are connected. A listener forwards adapter and connection broadcasts to a callback. The
 * static receiver and callback are shared with BluetoothInfoReceiver, so bindCallback should run
 * before startListener. Otherwise, events are silently ignored. Connection checks go through
 * isConnected for each bonded device.
 */
package com.htc.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class BluetoothInfo extends Application {
	public static BluetoothInfoReceiver receiver;
	public static BluetoothInfoCallback callback;

	public boolean bindCallback(BluetoothInfoCallback cb) {
		callback = cb;
		return true;
	}

	/**
	 * Registers for adapter state changes and ACL connects and disconnects. It registers only
	 * once, and returns false while a receiver is already registered.
	 */
	public boolean startListener(Context context) {
		if (receiver != null) {
			return false;
		}

		IntentFilter filter = new IntentFilter(
				"android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");

		receiver = new BluetoothInfoReceiver();
		context.registerReceiver(receiver, filter);
		return true;
	}

	public boolean stopListener(Context context) {
		if (receiver == null)
			return false;

		context.unregisterReceiver(receiver);
		// Both statics are cleared, so restarting requires binding the callback again.
		receiver = null;
		callback = null;
		return true;
	}

	public boolean isEnable(Context context) {
		BluetoothManager btManager = (BluetoothManager) context
				.getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		// A device without a Bluetooth adapter reports disabled rather than failing.
		if (btManager.getAdapter() == null)
			return false;
		return btManager.getAdapter().isEnabled();
	}

	/**
	 * Only bonded devices are checked, and the first connected one in the set's iteration order
	 * wins. The empty string covers no adapter, no bonded devices and no connected device.
	 */
	public String getConnectedName(Context context) {
		BluetoothManager btManager = (BluetoothManager) context
				.getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = btManager.getAdapter();

		if (btAdapter == null)
			return "";

		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		if (devices.size() == 0)
			return "";

		for (BluetoothDevice device : devices) {
			if (isConnected(device))
				return device.getName();
		}

		return "";
	}

	/**
	 * This gives the same result as getConnectedName by the same steps.
	 */
	public String getConnectedDeviceName(Context context) {
		BluetoothManager btManager = (BluetoothManager) context
				.getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = btManager.getAdapter();

		if (btAdapter == null)
			return "";

		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		if (devices.size() == 0)
			return "";

		for (BluetoothDevice device : devices) {
			if (isConnected(device))
				return device.getName();
		}

		return "";
	}

	/**
	 * Collects every connected bonded device's name. It returns a zero-length array when there is
	 * no adapter or nothing is connected.
	 */
	public String[] getConnectedNames(Context context) {
		String[] result = new String[0];
		BluetoothManager btManager = (BluetoothManager) context
				.getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = btManager.getAdapter();

		if (btAdapter == null)
			return result;

		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		if (devices.size() == 0)
			return result;

		List<String> names = new ArrayList<>();
		for (BluetoothDevice device : devices) {
			if (isConnected(device)) {
				names.add(device.getName());
			}
		}

		// Passing the zero-length array makes toArray allocate a correctly sized String array.
		return names.toArray(result);
	}

	/**
	 * This gives the same result as getConnectedNames by the same steps.
	 */
	public String[] getConnectedDeviceNames(Context context) {
		String[] result = new String[0];
		BluetoothManager btManager = (BluetoothManager) context
				.getApplicationContext()
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = btManager.getAdapter();

		if (btAdapter == null)
			return result;

		Set<BluetoothDevice> devices = btAdapter.getBondedDevices();
		if (devices.size() == 0)
			return result;

		List<String> names = new ArrayList<>();
		for (BluetoothDevice device : devices) {
			if (isConnected(device)) {
				names.add(device.getName());
			}
		}

		return names.toArray(result);
	}

	// BluetoothDevice.isConnected() is hidden API, so it is called via reflection
	private boolean isConnected(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("isConnected",(Class[]) null);
			// Any reflection failure, including the lookup of the method, becomes an
			// IllegalStateException that propagates out of the name methods above.
			return (Boolean) m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
