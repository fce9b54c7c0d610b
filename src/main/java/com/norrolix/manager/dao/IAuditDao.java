package com.norrolix.manager.dao;

import java.util.HashMap;

/**
 * Audit facts of the current session's server.
 */
public interface IAuditDao {

	/**
	 * Operation code to name of the audit operations of a level (1 statement, 2 object) and
	 * subtype, in code order.
	 */
	HashMap<Integer, String> getAuditOperationMap(int level, int subtype);

	/** The database's magic number, written into its audit files. */
	int getMagicNum();

	/** 1 when the database (and its audit files) use Unicode. */
	int getUnicodeFlag();
}
