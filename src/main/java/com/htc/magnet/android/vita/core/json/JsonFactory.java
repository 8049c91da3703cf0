package com.htc.magnet.android.vita.core.json;

/**
 * Creates and parses JSON through the implementation that the platform registers.
 */
public abstract class JsonFactory {
	private static Class<? extends JsonFactory> sFactoryClass = null;
	private static JsonFactory sInstance = null;

	/**
	 * Registers the implementation that getInstance hands out from now on.
	 */
	public static synchronized void register(Class<? extends JsonFactory> factoryClass) {
		sFactoryClass = factoryClass;
		sInstance = null;
	}

	public static synchronized JsonFactory getInstance() {
		if (sInstance == null) {
			if (sFactoryClass == null) {
				throw new IllegalStateException("No JsonFactory registered");
			}
			try {
				sInstance = sFactoryClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Can not create " + sFactoryClass.getName(), e);
			}
		}
		return sInstance;
	}

	public abstract JsonObject createJsonObject();

	public abstract JsonArray createJsonArray();

	/**
	 * Parses a JSON object; gives null for text that is not a JSON object.
	 */
	public abstract JsonObject getJsonObject(String text);
}
