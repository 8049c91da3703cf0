/*
 * Null-safe string helpers: blank checks, joining, and UTF-8 URL encoding.
 */
package com.htc.magnet.android.vita.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	public static boolean isNullOrWhiteSpace(String text) {
		// trim() removes only characters up to U+0020, so other Unicode spaces make a string count
		// as not white space.
		return text == null || text.trim().isEmpty();
	}

	public static String join(String separator, String[] items) {
		return String.join(separator, items);
	}

	/**
	 * URL-encodes as UTF-8; gives null for null.
	 */
	public static String urlEncodeByUtf8(String text) {
		if (text == null) {
			return null;
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
