package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;

/**
 * A function of a schema. A leaf; the node object is a DatabaseObject with its name.
 */
public class FunctionNode extends NavigatorTreeNode {

	public FunctionNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
}
