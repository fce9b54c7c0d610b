/*
 * Registers the analyzer paging defaults in the shared store: limit on and 100 rows per page.
 */
package com.norrolix.analyzer.preference;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 首选项初始化
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * 初始化默认值
	 */
	public void initializeDefaultPreferences() {
		// Only defaults are set, so values a user has already stored still win; AnalyzerPreference
		// also calls this from its static block.
		IPreferenceStore store = AnalyzerPreference.getPreferenceStore();
		store.setDefault(PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_DISPLAY_LIMIT, true);
		store.setDefault(PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_MAX_DISPLAY_ROW, 100);

	}

}
