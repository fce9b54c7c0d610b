/*
 * Root navigator node for analyzer connections. It loads a single child, an
 * AnalyzerServerConnectionNode that wraps a ServerConnection built from the fixed name
 * "SYSAUDITOR". Its label comes from the message bundle.
 */
package com.norrolix.analyzer.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.model.ServerConnection;

public class AnalyzerServerConnectionsNode extends NavigatorTreeNode {

    public AnalyzerServerConnectionsNode(final ITreeNode parent,
            final Object nodeObject) {
        // The nodeObject argument is ignored, and the parent class receives null instead.
        super(parent, null);
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    protected void doLoadChildren() {
        // Each load builds a new connection object and does not reuse an earlier one.
        ServerConnection connection = new ServerConnection(
                "SYSAUDITOR");
        AnalyzerServerConnectionNode connNode = new AnalyzerServerConnectionNode(
                this, connection);
        addChild(connNode);
    }

    @Override
    public String getText() {
        return Messages.getMessage("Analyzer.AnalyzerServerConnectionsNode.Text");
    }

}
