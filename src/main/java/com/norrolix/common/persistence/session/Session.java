package com.norrolix.common.persistence.session;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A login to the database server: its host, port and user, the JDBC connection once connected,
 * the metadata read at login, and values kept for the session (key "DATABASE": a Database).
 */
public class Session {

	private String host;

	private int port;

	private String userName;

	private final String database;

	private Connection connection;

	private SessionMetaData sessionMetaData;

	private final Map<String, Object> values = new HashMap<String, Object>();

	/** An unconnected session; database is the name of the server's database to log in to. */
	public Session(String host, int port, String userName, String database) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.database = database;
	}

	/**
	 * Logs in and reads the session's metadata; on success the session takes the given host, port
	 * and user.
	 */
	public void connect(String host, int port, String userName, String password) throws SQLException {
		Properties props = new Properties();
		props.setProperty("user", userName);
		props.setProperty("password", password);
		String url = "jdbc:postgresql://" + host + ":" + port + "/" + database;
		// The driver is instantiated directly: under OSGi DriverManager does not find it.
		Connection con = new org.postgresql.Driver().connect(url, props);
		if (con == null)
			throw new SQLException("Invalid connection URL: " + url);
		try {
			sessionMetaData = SessionMetaData.read(con, userName);
		} catch (SQLException e) {
			con.close();
			throw e;
		}
		this.connection = con;
		this.host = host;
		this.port = port;
		this.userName = userName;
	}

	/** Closes the connection, if any. */
	public void close() {
		if (connection == null)
			return;
		try {
			connection.close();
		} catch (SQLException e) {
			// The connection is given up either way.
		}
		connection = null;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	/** Metadata read at login; null before connect. */
	public SessionMetaData getSessionMetaData() {
		return sessionMetaData;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	/** The connection; null before connect and after close. */
	public Connection getConnection() {
		return connection;
	}
}
