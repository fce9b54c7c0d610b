package com.norrolix.tool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Program-wide values: the rules file, the edition flags and the navigators' saved state by key.
 */
public class Globals {

	/** The audit rules file: system property analyzer.rule.file, else in the user's data folder. */
	public static String AUDIT_RULE_FILE_PATH = System.getProperty("analyzer.rule.file",
			System.getProperty("user.home") + File.separator + ".analyzer" + File.separator + "audit_rules.xml");

	/** Edition flags; both off in this edition. */
	public static boolean BMJ = false;

	public static boolean ZBMM = false;

	public static Map<String, Object> rootNodeMap = new HashMap<String, Object>();

	public static Map<String, Object> restoreCountMap = new HashMap<String, Object>();

	public static Map<String, Object> expandElementsMap = new HashMap<String, Object>();

	public static Map<String, Object> selectElementsMap = new HashMap<String, Object>();
}
