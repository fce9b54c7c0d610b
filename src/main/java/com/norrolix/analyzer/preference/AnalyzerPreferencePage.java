/*
 * Builds the preference page for the two analyzer paging settings: a checkbox that turns the row
 * limit on or off, and a number field for rows per page. Both editors read and write the store
 * from AnalyzerPreference. The checkbox subclass enables the number field only while the box is
 * checked, and re-syncs it after each toggle, load and default restore. Those overrides use
 * maxDisplayRowFieldEditor, which is assigned after the checkbox is built, so they rely on being
 * called only once createFieldEditors has finished.
 */
package com.norrolix.analyzer.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AnalyzerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private IntegerFieldEditor maxDisplayRowFieldEditor;

	public AnalyzerPreferencePage() {
		super(GRID);
		// 设置首选项Store
		setPreferenceStore(AnalyzerPreference.getPreferenceStore());
	}

	/**
	 * Nothing is taken from the workbench; the store is already set in the constructor.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		final Composite fieldParentComposite = getFieldEditorParent();

		// 是否限制显示行数
		final BooleanFieldEditor limitDisplayFieldEditor = new BooleanFieldEditor(
				PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_DISPLAY_LIMIT,
				Messages.getMessage("analyzer.preference.analyzer_preference_page.label"), fieldParentComposite) {
			@Override
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				maxDisplayRowFieldEditor.setEnabled(newValue, fieldParentComposite);
			}

			@Override
			protected void doLoad() {
				super.doLoad();
				maxDisplayRowFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				maxDisplayRowFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}
		};

		// 每页最大的显示行
		maxDisplayRowFieldEditor = new IntegerFieldEditor(
				PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_MAX_DISPLAY_ROW,
				"   " + Messages.getMessage("analyzer.preference.analyzer_preference_page.labelText"), fieldParentComposite) {
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				// Lays the editor into fieldParentComposite whatever parent is passed in. It then
				// gives the text box an 80-pixel width hint aligned to the start of its cell
				// instead of filling it.
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) this.getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = GridData.BEGINNING;
			}
		};
		// Sets a first enabled state before any values are loaded; doLoad re-syncs it once the
		// stored value is read.
		maxDisplayRowFieldEditor.setEnabled(limitDisplayFieldEditor.getBooleanValue(), fieldParentComposite);
		// Rejects zero and negative row counts; any entry outside 1 to Integer.MAX_VALUE leaves
		// the page invalid.
		maxDisplayRowFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		addField(limitDisplayFieldEditor);
		addField(maxDisplayRowFieldEditor);
	}

}
