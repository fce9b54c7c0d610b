package com.norrolix.common.persistence.session;

import com.norrolix.common.i18n.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * What the server tells about a login: the user's type (0 DBA, 1 auditor, 2 security officer),
 * whether the database is a cluster (RAC) and its ASM port.
 */
public class SessionMetaData {

	private final int userType;

	private final boolean rac;

	private final int racAsmPort;

	private SessionMetaData(int userType, boolean rac, int racAsmPort) {
		this.userType = userType;
		this.rac = rac;
		this.racAsmPort = racAsmPort;
	}

	/** Reads the metadata of the login userName over con. */
	static SessionMetaData read(Connection con, String userName) throws SQLException {
		int userType;
		try (PreparedStatement ps = con.prepareStatement(
				"SELECT \"USER_TYPE\" FROM \"SYSDICT\".\"USERS\" WHERE \"NAME\" = ?")) {
			ps.setString(1, userName);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					throw new SQLException(Messages.getMessage("Session.ErrorMessage.UnknownUser",
							new Object[] { userName }));
				userType = rs.getInt(1);
			}
		}
		try (PreparedStatement ps = con.prepareStatement(
				"SELECT \"RAC_FLAG\", \"ASM_PORT\" FROM \"SYSDICT\".\"DATABASE_INFO\"");
				ResultSet rs = ps.executeQuery()) {
			if (!rs.next())
				throw new SQLException(Messages.getMessage("Session.ErrorMessage.NoDatabaseInfo"));
			return new SessionMetaData(userType, rs.getInt(1) == 1, rs.getInt(2));
		}
	}

	public int getUserType() {
		return userType;
	}

	public boolean isRac() {
		return rac;
	}

	public int getRacAsmPort() {
		return racAsmPort;
	}
}
