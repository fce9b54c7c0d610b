package com.norrolix.manager.preference;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * The manager's own preferences, kept in the same store as the analyzer's.
 */
public class ManagerPreference {

	public final static String PREFERENCE_SHOW_HOME_EDITOR = "manager.showHomeEditor";

	/** Whether the home editor opens with the window (on by default). */
	public static boolean isShowHomeEditor() {
		IPreferenceStore store = EditorsPlugin.getDefault().getPreferenceStore();
		store.setDefault(PREFERENCE_SHOW_HOME_EDITOR, true);
		return store.getBoolean(PREFERENCE_SHOW_HOME_EDITOR);
	}
}
