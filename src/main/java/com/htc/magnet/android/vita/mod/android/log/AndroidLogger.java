/*
 * Implements Logger by passing each message, under the tag given at construction, to
 * android.util.Log at the matching level.
 */
package com.htc.magnet.android.vita.mod.android.log;

import android.util.Log;

import com.htc.magnet.android.vita.core.log.Logger;

/**
 * The Logger of Android, over android.util.Log.
 */
public class AndroidLogger extends Logger {
	public AndroidLogger(String tag) {
		super(tag);
	}

	@Override
	public void info(String message) {
		Log.i(mTag, message);
	}

	@Override
	public void warn(String message) {
		Log.w(mTag, message);
	}

	@Override
	public void error(String message) {
		Log.e(mTag, message);
	}

	@Override
	public void fatal(String message) {
		// Log.wtf reports a failure that should never happen; depending on system settings, it may
		// also end the process.
		Log.wtf(mTag, message);
	}
}
