package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;

/**
 * A column of a table. A leaf; the node object is a DatabaseObject with its name.
 */
public class ColumnNode extends NavigatorTreeNode {

	public ColumnNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
}
