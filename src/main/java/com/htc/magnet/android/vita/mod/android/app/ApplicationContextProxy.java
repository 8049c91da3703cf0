/*
 * Hands out one shared instance that fetches the running process's application context on each
 * call.
 */
package com.htc.magnet.android.vita.mod.android.app;

import android.content.Context;

/**
 * Gives the application context of the running process.
 */
public class ApplicationContextProxy {
	private static final ApplicationContextProxy sInstance = new ApplicationContextProxy();

	public static ApplicationContextProxy getInstance() {
		return sInstance;
	}

	public Context getApplicationContext() {
		try {
			// ActivityThread is outside the public SDK, so it is reached by reflection; any
			// reflective failure gives null.
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
