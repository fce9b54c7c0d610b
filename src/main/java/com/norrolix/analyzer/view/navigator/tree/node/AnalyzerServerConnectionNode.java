/*
 * Navigator tree node for one analyzer server connection. It always reports children so that the
 * tree shows an expander. It builds its children only while a session is open: it calls
 * setDatabaseInfo, then adds an audit-rules node and an audit-log viewer node. Its menu enables
 * connect or disconnect to match the session state.
 */
package com.norrolix.analyzer.view.navigator.tree.node;

import com.norrolix.analyzer.model.AuditLogViewer;
import com.norrolix.analyzer.model.AuditRules;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;

import org.eclipse.jface.action.IAction;

public class AnalyzerServerConnectionNode extends
        ServerConnectionNode {

    /**
     * @param parent
     * @param nodeObject
     */
    public AnalyzerServerConnectionNode(final ITreeNode parent, final Object nodeObject) {
        super(parent, nodeObject);
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    protected void doLoadChildren() {
        // With no session the node loads nothing and expands empty until a connection exists.
        if (getSession() == null) {
            return;
        }
        setDatabaseInfo();
        AuditRules rules = new AuditRules();
        addChild(new AuditRulesNode(this, rules));
        addChild(new AuditLogViewerNode(this, new AuditLogViewer()));
    }

    @Override
    public IAction[] getSingleActions() {
        // With a session open only disconnect is enabled, and without one only connect is.
        if (getSession() != null) {
            connectAction.setEnabled(false);
            disconnectAction.setEnabled(true);
        } else {
            connectAction.setEnabled(true);
            disconnectAction.setEnabled(false);
        }
        return new IAction[] {
                connectAction,
                disconnectAction, };
    }

}
