package com.htc.magnet.android.vita.core.util;

public class Convert {
	/**
	 * Gives lower-case hex, two digits a byte, leading zeros kept.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return builder.toString();
	}
}
