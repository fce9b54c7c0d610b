/*
 * Deletes the audit rules selected in the active part's navigator tree once the user confirms.
 * Each rule is dropped through the audit service, and its parent node is then refreshed.
 */
package com.norrolix.analyzer.view.navigator.tree.action;

import com.norrolix.analyzer.service.IAuditService;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionFactory;
import com.norrolix.tool.action.WorkbenchPartAction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;

public class AuditRuleDropAction extends WorkbenchPartAction
{
	public AuditRuleDropAction()
	{
		this(null);
	}

	public AuditRuleDropAction(IWorkbenchPart workbenchPart)
	{
		super(workbenchPart, ActionFactory.DELETE);
	}

	@Override
	public void run()
	{
		// The active part is looked up again on every run, replacing any part given to the
		// constructor. Its Viewer adapter must be a NavigatorTreeViewer.
		workbenchPart = WorkbenchManager.getActivePart();
		NavigatorTreeViewer treeViewer = (NavigatorTreeViewer)workbenchPart.getAdapter(Viewer.class);
		ITreeNode[] selectionNodes = treeViewer.getSelectionNodes();
		if (selectionNodes.length == 0)
		{
			SimpleMessageDialog.openInformation(getShell(),
					Messages.getMessage("Analyzer.ErrorMessage.NoObjectToDrop"));
			return;
		}
		if (SimpleMessageDialog.openConfirm(getShell(),
					Messages.getMessage("Analyzer.ConfirmMessage.DropAuditRule")))
		{
			IAuditService service = ServiceLocator.getService(IAuditService.class);
			// Each selected node's object is cast to AuditRule, so the selection must hold only
			// rule nodes. Sibling rules under one parent cause that parent to refresh once per
			// rule.
			for (ITreeNode selectionNode : selectionNodes)
			{
				service.dropAuditRule((AuditRule)selectionNode.getNodeObject());
				((NavigatorTreeNode)selectionNode.getParent()).refresh();
			}
		}
	}
}
