package com.norrolix.tool.model;

import com.norrolix.common.persistence.session.Session;

/**
 * A server to log in to (host, port, database, user), shown in the navigator by its name.
 * Host, port and database default to the system properties analyzer.server.host (localhost),
 * analyzer.server.port (5432) and analyzer.server.database (analyzer).
 */
public class ServerConnection {

	private final String name;

	private String host;

	private int port;

	private String userName;

	private String database;

	/** The connection named name, logging in as the user of that name at the default server. */
	public ServerConnection(String name) {
		this(name, defaultHost(), defaultPort(), name);
	}

	/** A connection to host and port as userName, named after the user. */
	public ServerConnection(String host, int port, String userName) {
		this(userName, host, port, userName);
	}

	private ServerConnection(String name, String host, int port, String userName) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.database = System.getProperty("analyzer.server.database", "analyzer");
	}

	/** An unconnected session carrying this connection's host, port, user and database. */
	public Session generateSession() {
		return new Session(host, port, userName, database);
	}

	/** Takes host, port, user and database of other; the name stays. */
	public void reset(ServerConnection other) {
		this.host = other.host;
		this.port = other.port;
		this.userName = other.userName;
		this.database = other.database;
	}

	@Override
	public String toString() {
		return name;
	}

	private static String defaultHost() {
		return System.getProperty("analyzer.server.host", "localhost");
	}

	private static int defaultPort() {
		return Integer.parseInt(System.getProperty("analyzer.server.port", "5432"));
	}
}
