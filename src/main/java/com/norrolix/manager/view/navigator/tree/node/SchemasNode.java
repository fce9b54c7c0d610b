package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of a schema tree: its children are the user schemas of its session's database. The
 * nodes below it find the session through their parents.
 */
public class SchemasNode extends NavigatorTreeNode {

	private Session session;

	public SchemasNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public void setSession(Session session) {
		this.session = session;
	}

	@Override
	protected void doLoadChildren() {
		for (String name : queryNames(this, "SELECT schema_name FROM information_schema.schemata"
				+ " WHERE schema_name NOT LIKE 'pg\\_%' AND schema_name <> 'information_schema'"
				+ " ORDER BY schema_name"))
			addChild(new SchemaNode(this, new DatabaseObject(name)));
	}

	/** The names in the first column of sql run with params over the session of node's tree. */
	static List<String> queryNames(ITreeNode node, String sql, String... params) {
		ITreeNode root = node;
		while (root != null && !(root instanceof SchemasNode))
			root = root.getParent();
		Session session = root == null ? null : ((SchemasNode) root).session;
		Connection con = session == null ? null : session.getConnection();
		if (con == null)
			throw new IllegalStateException("The schema tree has no connected session");
		List<String> names = new ArrayList<String>();
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					names.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return names;
	}

	/** The name of node's DatabaseObject. */
	static String nameOf(ITreeNode node) {
		return ((DatabaseObject) node.getNodeObject()).getName();
	}
}
