/*
 * Loads a table's columns, in their declared order, as leaf ColumnNodes by querying
 * information_schema.columns with the parent schema's name and this table's name, over the session
 * of the tree's SchemasNode root.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.DatabaseObject;

/**
 * A table of a schema (parent: its SchemaNode); its children are its columns.
 */
public class TableNode extends NavigatorTreeNode {

	public TableNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void doLoadChildren() {
		for (String name : SchemasNode.queryNames(this, "SELECT column_name FROM information_schema.columns"
				+ " WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position",
				SchemasNode.nameOf(getParent()), SchemasNode.nameOf(this)))
			addChild(new ColumnNode(this, new DatabaseObject(name)));
	}
}
