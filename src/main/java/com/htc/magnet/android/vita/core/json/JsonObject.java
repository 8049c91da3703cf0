package com.htc.magnet.android.vita.core.json;

import java.net.URI;

/**
 * A JSON object. The parse* getters give null, false or 0 (or the given default) for a missing key
 * or a value of another type; the *IfKeyExist forms do the same without complaint.
 */
public interface JsonObject {
	JsonObject put(String key, Object value);

	/** Puts the value only when it is not null and not white space. */
	JsonObject putIfNotNullAndNotWhiteSpace(String key, String value);

	/** The keys, in no set order. */
	Iterable<String> allKeys();

	String parseString(String key);

	String parseString(String key, String defaultValue);

	String parseStringIfKeyExist(String key);

	int parseInt(String key);

	int parseIntIfKeyExist(String key, int defaultValue);

	long parseLong(String key);

	long parseLong(String key, long defaultValue);

	float parseFloat(String key);

	double parseDouble(String key, double defaultValue);

	boolean parseBoolean(String key);

	boolean parseBooleanIfKeyExist(String key);

	URI parseUri(String key);

	URI parseUriIfKeyExist(String key);

	JsonObject parseJsonObject(String key);

	JsonObject parseJsonObjectIfKeyExist(String key);

	JsonArray parseJsonArray(String key);
}
