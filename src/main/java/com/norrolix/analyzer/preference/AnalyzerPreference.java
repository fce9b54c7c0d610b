/*
 * Reads the analyzer paging settings from the editors plugin's preference store. The static block
 * installs the defaults through PreferenceInitializer when the class is first initialized. Because
 * of this, isDisplayLimit and getMaxDisplayRow return true and 100 when nothing has been stored.
 */
package com.norrolix.analyzer.preference;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public class AnalyzerPreference {
	
	static {
		new PreferenceInitializer().initializeDefaultPreferences();
	}

	/**
	 * 获得首选项Store
	 * @return
	 */
	public static IPreferenceStore getPreferenceStore(){
		// The page, the initializer and these getters all use this one store owned by
		// EditorsPlugin.
		return EditorsPlugin.getDefault().getPreferenceStore();
	}
	
	/**
	 * 查询是否启用分页
	 * @return
	 */
	public static boolean isDisplayLimit(){
		return getPreferenceStore().getBoolean(PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_DISPLAY_LIMIT);
	}
	
	/**
	 * 查询每页的最大显示行数
	 * @return
	 */
	public static int getMaxDisplayRow() {
		return getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_MAX_DISPLAY_ROW);
	}
}
