package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.DatabaseObject;

/**
 * A schema (node object: a DatabaseObject with its name); its children are its tables, views,
 * procedures, functions and triggers.
 */
public class SchemaNode extends NavigatorTreeNode {

	public SchemaNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	protected void doLoadChildren() {
		String schema = SchemasNode.nameOf(this);
		for (String name : SchemasNode.queryNames(this, "SELECT table_name FROM information_schema.tables"
				+ " WHERE table_schema = ? AND table_type = 'BASE TABLE' ORDER BY table_name", schema))
			addChild(new TableNode(this, new DatabaseObject(name)));
		for (String name : SchemasNode.queryNames(this, "SELECT table_name FROM information_schema.tables"
				+ " WHERE table_schema = ? AND table_type = 'VIEW' ORDER BY table_name", schema))
			addChild(new ViewNode(this, new DatabaseObject(name)));
		// Overloads share a name and show once.
		for (String name : SchemasNode.queryNames(this, "SELECT DISTINCT routine_name FROM information_schema.routines"
				+ " WHERE routine_schema = ? AND routine_type = 'PROCEDURE' ORDER BY routine_name", schema))
			addChild(new ProcedureNode(this, new DatabaseObject(name)));
		// Trigger functions belong to their triggers.
		for (String name : SchemasNode.queryNames(this, "SELECT DISTINCT routine_name FROM information_schema.routines"
				+ " WHERE routine_schema = ? AND routine_type = 'FUNCTION' AND data_type <> 'trigger'"
				+ " ORDER BY routine_name", schema))
			addChild(new FunctionNode(this, new DatabaseObject(name)));
		// From the catalog: information_schema.triggers shows a trigger only to users with write
		// privileges on its table.
		for (String name : SchemasNode.queryNames(this, "SELECT t.tgname FROM pg_catalog.pg_trigger t"
				+ " JOIN pg_catalog.pg_class c ON c.oid = t.tgrelid"
				+ " JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace"
				+ " WHERE n.nspname = ? AND NOT t.tgisinternal ORDER BY t.tgname", schema))
			addChild(new TriggerNode(this, new DatabaseObject(name)));
	}
}
