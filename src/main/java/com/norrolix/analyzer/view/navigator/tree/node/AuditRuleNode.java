/*
 * Leaf node for one audit rule, which it holds as its node object. The single-selection menu
 * groups create and modify, then analysis, then drop, then refresh and property, split by
 * separatorAction. The multi-selection menu offers only drop. Opening properties casts the node
 * object to AuditRule, so the node must wrap one; AuditRulesNode supplies these.
 */
package com.norrolix.analyzer.view.navigator.tree.node;

import com.norrolix.analyzer.dialog.AuditRulePropertyDialog;
import com.norrolix.analyzer.view.navigator.tree.action.AuditAnalysisAction;
import com.norrolix.analyzer.view.navigator.tree.action.AuditRuleCreateAction;
import com.norrolix.analyzer.view.navigator.tree.action.AuditRuleDropAction;
import com.norrolix.analyzer.view.navigator.tree.action.AuditRuleModifyAction;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class AuditRuleNode extends NavigatorTreeNode {

    /**
     * @param parent
     * @param nodeObject
     */
    public AuditRuleNode(final ITreeNode parent, final Object nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.AUDIT_RULE;

    }

    @Override
    public String getExpandImage() {
        return getCollapseImage();
    }

    @Override
    public void property() {
        // The cast throws ClassCastException if the node object is not an AuditRule.
        new AuditRulePropertyDialog((AuditRule) nodeObject).open();
    }

    @Override
    public IAction[] getSingleActions() {
        // The create, modify and analysis actions receive this node, while the drop action is
        // built without it.
        return new IAction[] {
                new AuditRuleCreateAction(this), new AuditRuleModifyAction(this), separatorAction,
                new AuditAnalysisAction(this), separatorAction, new AuditRuleDropAction(), separatorAction,
                refreshAction, propertyAction };
    }

    @Override
    public IAction[] getMultiActions() {
        // When several nodes are selected, drop is the only action offered.
        return new IAction[] { new AuditRuleDropAction() };
    }
}
