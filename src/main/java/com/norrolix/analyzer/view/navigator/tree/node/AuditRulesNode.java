/*
 * Filterable container for audit rules. On each load it takes the IAuditService from
 * ServiceLocator and adds one AuditRuleNode per rule the service returns, in list order. Its menu
 * offers rule creation, analysis, filter setting and removal, and refresh.
 */
package com.norrolix.analyzer.view.navigator.tree.node;

import com.norrolix.analyzer.service.IAuditService;
import com.norrolix.analyzer.view.navigator.tree.action.AuditAnalysisAction;
import com.norrolix.analyzer.view.navigator.tree.action.AuditRuleCreateAction;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.FilterableTreeNode;

import java.util.List;

import org.eclipse.jface.action.IAction;

public class AuditRulesNode extends FilterableTreeNode {

    /**
     * @param parent
     * @param nodeObject
     */
    public AuditRulesNode(final ITreeNode parent, final Object nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    protected void doLoadChildren() {
        // The service is looked up anew on every load, not cached in a field.
        IAuditService auditService = ServiceLocator.getService(IAuditService.class);
        List<AuditRule> ruleList = auditService.getAuditRules();
        // An empty list leaves the node with no children, and a null list throws
        // NullPointerException here.
        for (AuditRule rule : ruleList) {
            addChild(new AuditRuleNode(this, rule));
        }
    }

    @Override
    public IAction[] getSingleActions() {
        return new IAction[] {
                new AuditRuleCreateAction(this), separatorAction,
                new AuditAnalysisAction(this), separatorAction,
                getFilterSettingAction(), getFilterRemoveAction(),
                separatorAction, refreshAction };
    }
}
