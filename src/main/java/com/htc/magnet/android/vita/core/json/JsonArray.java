package com.htc.magnet.android.vita.core.json;

/**
 * A JSON array. The parse* getters give null for an index out of range or of another type.
 */
public interface JsonArray {
	int size();

	JsonArray append(Object value);

	String parseString(int index);

	JsonObject parseJsonObject(int index);
}
