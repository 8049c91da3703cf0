/*
 * Implements the JsonFactory and the JsonObject and JsonArray interfaces over org.json. Each
 * wrapper holds its org.json value directly, so nested objects and arrays read from a parent share
 * that parent's data. unwrap swaps wrappers for the values inside them before they are stored, and
 * the getters map missing keys, wrong types and JSON null to null, false, 0 or the given default.
 */
package com.htc.magnet.android.vita.mod.android.json;

import com.htc.magnet.android.vita.core.json.JsonArray;
import com.htc.magnet.android.vita.core.json.JsonFactory;
import com.htc.magnet.android.vita.core.json.JsonObject;
import com.htc.magnet.android.vita.core.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The JsonFactory of Android, over org.json.
 */
public class AndroidJsonFactory extends JsonFactory {

	@Override
	public JsonObject createJsonObject() {
		return new AndroidJsonObject(new JSONObject());
	}

	@Override
	public JsonArray createJsonArray() {
		return new AndroidJsonArray(new JSONArray());
	}

	@Override
	public JsonObject getJsonObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			// nextValue parses only the first value, so "[1]" gives null, while text after a
			// complete object is not checked.
			Object value = new JSONTokener(text).nextValue();
			return value instanceof JSONObject ? new AndroidJsonObject((JSONObject) value) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Wrappers are replaced by their org.json values so nesting stays real JSON; null becomes
	 * JSONObject.NULL because JSONObject.put with null would remove the key instead of storing
	 * null.
	 */
	private static Object unwrap(Object value) {
		if (value instanceof AndroidJsonObject) {
			return ((AndroidJsonObject) value).mObject;
		}
		if (value instanceof AndroidJsonArray) {
			return ((AndroidJsonArray) value).mArray;
		}
		return value == null ? JSONObject.NULL : value;
	}

	private static URI toUri(String text) {
		if (StringUtils.isNullOrWhiteSpace(text)) {
			return null;
		}
		try {
			return new URI(text);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	static class AndroidJsonObject implements JsonObject {
		final JSONObject mObject;

		AndroidJsonObject(JSONObject object) {
			mObject = object;
		}

		@Override
		public JsonObject put(String key, Object value) {
			try {
				mObject.put(key, unwrap(value));
			} catch (JSONException e) {
				// org.json rejects values such as NaN or a null key with a checked JSONException,
				// rethrown unchecked so put can chain.
				throw new IllegalArgumentException(e);
			}
			return this;
		}

		@Override
		public JsonObject putIfNotNullAndNotWhiteSpace(String key, String value) {
			return StringUtils.isNullOrWhiteSpace(value) ? this : put(key, value);
		}

		@Override
		public String parseString(String key) {
			Object value = mObject.opt(key);
			// JSON null reads as null; other values are turned into text, so a stored number 5
			// reads as "5".
			return value == null || value == JSONObject.NULL ? null : value.toString();
		}

		@Override
		public Iterable<String> allKeys() {
			// Each iterator() call runs keys() afresh, so the Iterable can be looped over more
			// than once.
			return mObject::keys;
		}

		@Override
		public String parseString(String key, String defaultValue) {
			String value = parseString(key);
			return value == null ? defaultValue : value;
		}

		@Override
		public String parseStringIfKeyExist(String key) {
			return parseString(key);
		}

		@Override
		public int parseInt(String key) {
			// optInt coerces, so a number string "12" gives 12 and 3.9 gives 3; anything else
			// gives 0.
			return mObject.optInt(key, 0);
		}

		@Override
		public int parseIntIfKeyExist(String key, int defaultValue) {
			return mObject.optInt(key, defaultValue);
		}

		@Override
		public long parseLong(String key) {
			return mObject.optLong(key, 0L);
		}

		@Override
		public long parseLong(String key, long defaultValue) {
			return mObject.optLong(key, defaultValue);
		}

		@Override
		public float parseFloat(String key) {
			// Read as a double and then narrowed, so values beyond float precision are rounded.
			return (float) mObject.optDouble(key, 0.0);
		}

		@Override
		public double parseDouble(String key, double defaultValue) {
			return mObject.optDouble(key, defaultValue);
		}

		@Override
		public boolean parseBoolean(String key) {
			// optBoolean also accepts the strings "true" and "false" in any case.
			return mObject.optBoolean(key, false);
		}

		@Override
		public boolean parseBooleanIfKeyExist(String key) {
			return parseBoolean(key);
		}

		@Override
		public URI parseUri(String key) {
			return toUri(parseString(key));
		}

		@Override
		public URI parseUriIfKeyExist(String key) {
			return parseUri(key);
		}

		@Override
		public JsonObject parseJsonObject(String key) {
			JSONObject value = mObject.optJSONObject(key);
			// The wrapper holds the child itself, not a copy, so a put through it changes the
			// parent too.
			return value == null ? null : new AndroidJsonObject(value);
		}

		@Override
		public JsonObject parseJsonObjectIfKeyExist(String key) {
			return parseJsonObject(key);
		}

		@Override
		public JsonArray parseJsonArray(String key) {
			JSONArray value = mObject.optJSONArray(key);
			return value == null ? null : new AndroidJsonArray(value);
		}

		@Override
		public String toString() {
			return mObject.toString();
		}
	}

	static class AndroidJsonArray implements JsonArray {
		final JSONArray mArray;

		AndroidJsonArray(JSONArray array) {
			mArray = array;
		}

		@Override
		public int size() {
			return mArray.length();
		}

		@Override
		public JsonArray append(Object value) {
			// Values are unwrapped like those in put, so null appends JSONObject.NULL.
			mArray.put(unwrap(value));
			return this;
		}

		@Override
		public String parseString(int index) {
			// An index out of range or a JSON null both give null.
			Object value = mArray.opt(index);
			return value == null || value == JSONObject.NULL ? null : value.toString();
		}

		@Override
		public JsonObject parseJsonObject(int index) {
			JSONObject value = mArray.optJSONObject(index);
			return value == null ? null : new AndroidJsonObject(value);
		}

		@Override
		public String toString() {
			return mArray.toString();
		}
	}
}
