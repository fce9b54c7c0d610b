/*
 * Refreshes each navigator node selected in the active workbench part; other selected objects, a
 * missing part or a non-structured selection leave nothing to do.
 */
package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Reloads the nodes selected in the active part.
 */
public class RefreshAction extends Action {

	public RefreshAction() {
		super(Messages.getMessage("Common.RefreshAction.Text"));
		// Ties the action to the workbench's standard refresh command, so that command's key
		// binding can run it.
		setActionDefinitionId("org.eclipse.ui.file.refresh");
	}

	@Override
	public void run() {
		IWorkbenchPart part = WorkbenchManager.getActivePart();
		ISelection selection = part == null ? null : part.getSite().getSelectionProvider().getSelection();
		if (selection instanceof IStructuredSelection)
			for (Object element : ((IStructuredSelection) selection).toArray())
				if (element instanceof NavigatorTreeNode)
					((NavigatorTreeNode) element).refresh();
	}
}
