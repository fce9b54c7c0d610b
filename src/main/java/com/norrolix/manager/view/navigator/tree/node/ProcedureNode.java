package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;

/**
 * A procedure of a schema. A leaf; the node object is a DatabaseObject with its name.
 */
public class ProcedureNode extends NavigatorTreeNode {

	public ProcedureNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
}
