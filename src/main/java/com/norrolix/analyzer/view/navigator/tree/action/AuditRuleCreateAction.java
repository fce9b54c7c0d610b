/*
 * Creates an audit rule through the dialog in create mode. On OK, it adds a node for the rule
 * under the enclosing AuditRulesNode, through that node's owning tree viewer.
 */
package com.norrolix.analyzer.view.navigator.tree.action;

import com.norrolix.analyzer.dialog.AuditRuleDialog;
import com.norrolix.analyzer.view.navigator.tree.node.AuditRuleNode;
import com.norrolix.analyzer.view.navigator.tree.node.AuditRulesNode;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class AuditRuleCreateAction extends TreeNodeAction
{
	public AuditRuleCreateAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("Analyzer.AuditRuleCreateAction.Text"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	protected void doRun()
	{
		// Walks up from the clicked node to its AuditRulesNode and stores that node in the
		// treeNode field. The clicked node must be that node or lie below one, since the loop has
		// no other exit.
		while (!(treeNode instanceof AuditRulesNode))
			treeNode = treeNode.getParent();
		
		AuditRule rule = new AuditRule();
		// mode 1: create
		AuditRuleDialog dialog = new AuditRuleDialog(rule, 1, null);
		if (dialog.open() == Window.OK)
		{
			AuditRuleNode node = new AuditRuleNode(treeNode, rule);
			((AuditRulesNode)treeNode).getOwnerTreeViewer().addNode(node);
		}
	}
}
