/*
 * Exposes battery state in two ways. Query methods read the sticky battery intent on demand. A
 * listener pushes changes to a callback. The receiver and callback are static, so
 * BatteryInfoReceiver reads the same callback that bindCallback sets. bindCallback should run
 * before startListener, because the receiver drops events while no callback is bound.
 */
package com.htc.battery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryInfo extends Application {
	public static BatteryInfoReceiver receiver;
	public static BatteryInfoCallback callback;

	public boolean bindCallback(BatteryInfoCallback cb) {
		callback = cb;
		return true;
	}

	/**
	 * Registers at most one receiver; a second call returns false until stopListener clears it.
	 */
	public boolean startListener(Context context) {
		if (receiver != null)
			return false;

		receiver = new BatteryInfoReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.BATTERY_CHANGED");
		intentFilter.addAction("android.os.action.CHARGING");
		intentFilter.addAction("android.os.action.DISCHARGING");

		context.registerReceiver(receiver, intentFilter);
		return true;
	}

	public boolean stopListener(Context context) {
		if (receiver == null)
			return false;

		context.unregisterReceiver(receiver);
		// Clearing the callback here means a later startListener needs a fresh bindCallback.
		callback = null;
		receiver = null;
		return true;
	}

	public float getLevel(Context context) {
		Intent batteryStatus = getBatteryStatusIntent(context);
		// This returns the raw level, not a percentage, and -1 when the extra is missing.
		return batteryStatus.getIntExtra("level", -1);
	}

	public float getLevelPct(Context context) {
		Intent batteryStatus = getBatteryStatusIntent(context);
		int level = batteryStatus.getIntExtra("level", -1);
		// The level is scaled by the battery's own scale, so level 45 of scale 100 gives 45.0, and
		// level 1 of scale 200 gives 0.5.
		float percent = (float) (100 * level)
				/ batteryStatus.getIntExtra("scale", -1);
		return percent;
	}

	public boolean isCharging(Context context) {
		Intent batteryStatus = getBatteryStatusIntent(context);
		int status = batteryStatus.getIntExtra("status", -1);
		// A full battery is counted as charging.
		return status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
	}

	public boolean isLow(Context context) {
		Intent batteryStatus = getBatteryStatusIntent(context);
		return batteryStatus.getBooleanExtra("battery_low", false);
	}

	// Sticky broadcast: registering a null receiver returns the last battery status
	private Intent getBatteryStatusIntent(Context context) {
		return context.registerReceiver(null, new IntentFilter(
				"android.intent.action.BATTERY_CHANGED"));
	}
}
