package com.norrolix.common.sql.util;

import java.sql.Types;

/**
 * SQL text helpers.
 */
public class SQLUtil {

	/**
	 * Escapes a name for use between double quotes by doubling each double quote in it (a"b gives
	 * a""b); the caller adds the enclosing quotes.
	 */
	public static String processDoubleQuoteOfName(String name) {
		return name == null ? null : name.replace("\"", "\"\"");
	}

	/** True for the character types of java.sql.Types. */
	public static boolean isStringValue(int sqlType) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}
}
