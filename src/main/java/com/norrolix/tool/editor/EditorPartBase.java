package com.norrolix.tool.editor;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Base of the editors: takes its site and input, and gives the focus to the editor's main control.
 */
public abstract class EditorPartBase extends EditorPart {

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	/** The control that takes the focus. */
	protected abstract Control getControl();

	@Override
	public void setFocus() {
		Control control = getControl();
		if (control != null && !control.isDisposed())
			control.setFocus();
	}
}
