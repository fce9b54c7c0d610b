package com.norrolix.common.util;

/**
 * Null-safe string helpers: a null string counts as empty.
 */
public class StringUtil {

	private StringUtil() {
	}

	/** Trims the string; null gives "". */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/** True for null and "" (a blank string is not empty). */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True when both are null or both hold the same characters. */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/** As {@link #equals(String, String)}, ignoring case. */
	public static boolean equalsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}
}
