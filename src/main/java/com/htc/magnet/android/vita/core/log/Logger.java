package com.htc.magnet.android.vita.core.log;

import java.lang.reflect.Constructor;

/**
 * Logs under a tag through the implementation that the platform registers.
 */
public abstract class Logger {
	private static Class<? extends Logger> sLoggerClass = null;

	protected final String mTag;

	protected Logger(String tag) {
		mTag = tag;
	}

	/**
	 * Registers the implementation that getInstance creates from now on. It needs a constructor
	 * that takes the tag.
	 */
	public static synchronized void register(Class<? extends Logger> loggerClass) {
		sLoggerClass = loggerClass;
	}

	public static synchronized Logger getInstance(String tag) {
		if (sLoggerClass == null) {
			throw new IllegalStateException("No Logger registered");
		}
		try {
			Constructor<? extends Logger> constructor = sLoggerClass.getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
			return constructor.newInstance(tag);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Can not create " + sLoggerClass.getName(), e);
		}
	}

	public abstract void info(String message);

	public abstract void warn(String message);

	public abstract void error(String message);

	public abstract void fatal(String message);
}
