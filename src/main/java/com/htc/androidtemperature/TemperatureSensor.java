/*
 * Supplies a temperature reading to a Unity app. Init must run first: it registers an ambient
 * temperature listener when the device has that sensor. GetTemperature then returns the listener's
 * latest value. Without the sensor, GetTemperature reads thermal_zone0 on every call. Failures are
 * reported by sending text to a Unity game object's LogFromAndroid method.
 */
package com.htc.androidtemperature;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class TemperatureSensor {
	private Context context;

	private SensorManager mSensorManager;
	private Sensor mTemperatureSensor;
	/**
	 * This field is shared by both sources: the listener overwrites it, and the file path also
	 * stores its parsed value here.
	 */
	private float mTemperature;

	private FileInputStream input;
	private BufferedReader buffReader;
	private InputStreamReader inputReader;

	public void Init(Context initContext) {
		this.context = initContext;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mTemperatureSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
		if (mTemperatureSensor != null) {
			SensorEventListener mSensorEventListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					// For the ambient temperature sensor, values[0] is in degrees Celsius. Until
					// the first event arrives, GetTemperature returns 0.
					mTemperature = event.values[0];
				}

				@Override
				public void onAccuracyChanged(Sensor arg0, int arg1) {
				}
			};
			mSensorManager.registerListener(mSensorEventListener,
					mTemperatureSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public float GetTemperature() {
		float result = 0.0f;
		if (mTemperatureSensor != null) {
			result = mTemperature;
		} else {
			String line = "";
			try {
				input = new FileInputStream(new File(
						"/sys/class/thermal/thermal_zone0/temp"));
			} catch (Exception e) {
				UnityPlayer.UnitySendMessage(
						"VRMeetingDebugManager",
						"LogFromAndroid",
						"from File: " + e.getMessage());
				// If the file can't be opened, the method returns 0.0f without touching
				// mTemperature.
				return result;
			}

			inputReader = new InputStreamReader(input);
			buffReader = new BufferedReader(inputReader);

			try {
				line = buffReader.readLine();
				// All three streams are closed before parsing, so a parse error still leaves
				// nothing open.
				input.close();
				inputReader.close();
				buffReader.close();

				if (line != null) {
					// the file holds millidegrees; drop the last three digits
					if (line.length() >= 4) {
						// For example, "42000" becomes "42" and parses to 42.0, while a
						// three-character value such as "850" is parsed unchanged as 850.0.
						line = line.substring(0, line.length() - 3);
					}
					mTemperature = Float.parseFloat(line);
				} else {
					UnityPlayer.UnitySendMessage(
							"VRMeetingDebugManager",
							"LogFromAndroid",
							"Empty Line from Temperature Sensor!");
				}
				result = mTemperature;
			} catch (Exception e) {
				UnityPlayer.UnitySendMessage(
						"VRMeetingDebugManager",
						"LogFromAndroid",
						"from Input: " + e.getMessage());
				// A NumberFormatException from a non-numeric line also lands here and yields 0.0f.
				return 0.0f;
			}
		}
		return result;
	}
}
