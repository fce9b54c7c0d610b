/*
 * An editor part whose whole content is one wrapping label with a localized start text, titled
 * with the editor input's name.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.editor.EditorPartBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The home page shown at start: how to begin with the navigator.
 */
public class HomeEditor extends EditorPartBase {

	private Label label;

	@Override
	public void createPartControl(Composite parent) {
		setPartName(getEditorInput().getName());
		label = new Label(parent, SWT.WRAP);
		label.setText(Messages.getMessage("Manager.HomeEditor.Text"));
	}

	@Override
	protected Control getControl() {
		// Null until createPartControl has run.
		return label;
	}
}
