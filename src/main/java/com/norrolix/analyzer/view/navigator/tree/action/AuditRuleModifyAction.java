/*
 * Passes the clicked AuditRuleNode's own rule object to the dialog in modify mode and refreshes
 * that node when the dialog ends with OK. Cancel leaves the node untouched.
 */
package com.norrolix.analyzer.view.navigator.tree.action;

import com.norrolix.analyzer.dialog.AuditRuleDialog;
import com.norrolix.analyzer.view.navigator.tree.node.AuditRuleNode;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;

import org.eclipse.jface.window.Window;

public class AuditRuleModifyAction extends TreeNodeAction
{
	public AuditRuleModifyAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("Analyzer.AuditRuleModifyAction.Text"), treeNode);
	}

	protected void doRun()
	{
		AuditRule rule = (AuditRule)treeNode.getNodeObject();
		// mode 2: modify
		AuditRuleDialog dialog = new AuditRuleDialog(rule, 2, null);
		if (dialog.open() == Window.OK)
			((AuditRuleNode)treeNode).refresh();
	}
}
