/*
 * Receives the battery level, charging state and low flag each time BATTERY_CHANGED arrives.
 */
package com.htc.battery;

public interface BatteryInfoCallback {
	void onLevelChanged(float level, boolean isCharging, boolean isBatteryLow);
}
