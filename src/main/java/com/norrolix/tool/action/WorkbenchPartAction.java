package com.norrolix.tool.action;

import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

/**
 * An action on a workbench part that is one of the standard ActionFactory actions (its id, text
 * and image); subclasses implement run().
 */
public abstract class WorkbenchPartAction extends Action {

	/** The part acted on; null means the active one. */
	protected IWorkbenchPart workbenchPart;

	public WorkbenchPartAction(IWorkbenchPart workbenchPart, ActionFactory actionFactory) {
		super(actionFactory.getText(), actionFactory.getImageDescriptor());
		setId(actionFactory.getId());
		this.workbenchPart = workbenchPart;
	}

	/** The part's shell, or the active shell without a part. */
	public Shell getShell() {
		return workbenchPart != null ? workbenchPart.getSite().getShell() : WorkbenchManager.getActiveShell();
	}
}
