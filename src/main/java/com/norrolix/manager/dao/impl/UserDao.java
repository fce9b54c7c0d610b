/*
 * Lists the users in SYSDICT.USERS as User objects of name and user type, in name order. It uses
 * the connection of the session that is current at call time, and that connection stays open
 * because the Session owns it.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * IUserDao on the users table of the current session's server.
 */
public class UserDao implements IUserDao {

	@Override
	public List<User> getUsers() {
		List<User> users = new ArrayList<User>();
		try (PreparedStatement ps = connection().prepareStatement(
				"SELECT \"NAME\", \"USER_TYPE\" FROM \"SYSDICT\".\"USERS\" ORDER BY \"NAME\"");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				users.add(new User(rs.getString(1), rs.getInt(2)));
		} catch (SQLException e) {
			// A SQLException becomes an unchecked RuntimeException with the same message.
			throw new RuntimeException(e.getMessage(), e);
		}
		return users;
	}

	private static Connection connection() {
		Session session = SessionContext.currentSession();
		// Fails both when there is no current session and when the session was closed or never
		// connected.
		if (session == null || session.getConnection() == null)
			throw new IllegalStateException("No connected current session");
		return session.getConnection();
	}
}
