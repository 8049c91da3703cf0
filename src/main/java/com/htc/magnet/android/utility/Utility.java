package com.htc.magnet.android.utility;

import com.htc.magnet.android.vita.core.json.JsonArray;
import com.htc.magnet.android.vita.core.json.JsonFactory;

import java.util.List;

public class Utility {
	/**
	 * Gives a JSON array of the strings, in order; null gives an empty array.
	 */
	public static JsonArray toJsonArray(List<String> items) {
		JsonArray array = JsonFactory.getInstance().createJsonArray();
		if (items != null) {
			for (String item : items) {
				array.append(item);
			}
		}
		return array;
	}
}
