package com.htc.magnet.android.vita.core.util;

public class EnumUtils {
	/**
	 * Gives the constant whose toString() equals the text, or the first constant when none does,
	 * which is Unknown in the enums that have one.
	 */
	public static <T extends Enum<T>> T parseTypeByToString(Class<T> type, String text) {
		T[] constants = type.getEnumConstants();
		for (T constant : constants) {
			if (constant.toString().equals(text)) {
				return constant;
			}
		}
		return constants[0];
	}
}
