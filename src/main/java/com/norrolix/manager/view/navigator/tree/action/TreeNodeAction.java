/*
 * Base of actions on one tree node: run calls the subclass's doRun and shows any exception it
 * throws in an error dialog over the active shell, titled with the action's text.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * An action on one tree node; what doRun throws is shown to the user.
 */
public abstract class TreeNodeAction extends Action {

	protected ITreeNode treeNode;

	public TreeNodeAction(String text, ITreeNode treeNode) {
		super(text);
		this.treeNode = treeNode;
	}

	protected abstract void doRun() throws Exception;

	@Override
	public void run() {
		try {
			doRun();
		} catch (Exception e) {
			// Errors are not caught and still propagate.
			ExceptionDialog.showException(getShell(), getText(), e);
		}
	}

	protected Shell getShell() {
		return WorkbenchManager.getActiveShell();
	}
}
