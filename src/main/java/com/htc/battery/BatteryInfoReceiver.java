/*
 * Turns battery broadcasts into BatteryInfo.callback calls.
 */
package com.htc.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Toast;

public class BatteryInfoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BatteryInfo.callback == null) {
			// With no bound callback, a toast is shown and the event is dropped.
			Toast.makeText(context, "BatteryInfoReceiverCallback null",
					Toast.LENGTH_SHORT).show();
			return;
		}

		String action = intent.getAction();
		if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
			// The raw level is passed on as a float, not a percentage, and is -1 if the extra is
			// missing. As in BatteryInfo, a full battery counts as charging.
			float level = intent.getIntExtra("level", -1);

			int status = intent.getIntExtra("status", -1);
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
			boolean isBattLow = intent.getBooleanExtra("battery_low", false);

			BatteryInfo.callback.onLevelChanged(level, isCharging, isBattLow);
		}
	}
}
