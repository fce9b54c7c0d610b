/*
 * Holds the preference-store keys for the analyzer paging switch and its rows-per-page limit,
 * shared by the page, the reader and the initializer.
 */
package com.norrolix.analyzer.preference;

public class PreferenceConstants {
	
	/**
	 *  分析器是否需要分页
	 */
	public final static String PREFERENCE_ANALYZER_GENERAL_DISPLAY_LIMIT = "analyzer.displayLimit";
	
	/**
	 *  分析器，分页每页最大显示行数
	 */
	public final static String PREFERENCE_ANALYZER_GENERAL_MAX_DISPLAY_ROW = "analyzer.maxDisplayRow";

}
