/*
 * Reads audit facts from the SYSDICT tables over the connection of the session in SessionContext.
 * That session is looked up anew on each call, so one shared instance follows session changes.
 * Each query closes its statement and result set but never the connection, which the Session owns,
 * and any SQLException is rethrown unchecked with its message.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IAuditDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * IAuditDao on the dictionary tables of the current session's server.
 */
public class AuditDao implements IAuditDao {

	@Override
	public HashMap<Integer, String> getAuditOperationMap(int level, int subtype) {
		// A LinkedHashMap behind the HashMap type keeps the rows in their ORDER BY CODE order.
		HashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
		try (PreparedStatement ps = connection().prepareStatement("SELECT \"CODE\", \"NAME\" FROM \"SYSDICT\".\"AUDIT_OPERATIONS\""
				+ " WHERE \"LEVEL\" = ? AND \"SUBTYPE\" = ? ORDER BY \"CODE\"")) {
			ps.setInt(1, level);
			ps.setInt(2, subtype);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					map.put(rs.getInt(1), rs.getString(2));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return map;
	}

	@Override
	public int getMagicNum() {
		return readDatabaseInfo("MAGIC_NUMBER");
	}

	@Override
	public int getUnicodeFlag() {
		return readDatabaseInfo("UNICODE_FLAG");
	}

	/** column: a column name of DATABASE_INFO (a constant of this class, never user input). */
	private int readDatabaseInfo(String column) {
		// Only the first row is read, and the column name is pasted between the quotes of the
		// identifier, so it must be a plain column name.
		try (PreparedStatement ps = connection().prepareStatement(
				"SELECT \"" + column + "\" FROM \"SYSDICT\".\"DATABASE_INFO\"");
				ResultSet rs = ps.executeQuery()) {
			if (!rs.next())
				throw new IllegalStateException("The server has no database info");
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static Connection connection() {
		Session session = SessionContext.currentSession();
		// A closed session also fails here, since Session.close sets its connection to null.
		if (session == null || session.getConnection() == null)
			throw new IllegalStateException("No connected current session");
		return session.getConnection();
	}
}
