package com.norrolix.common.persistence.session;

/**
 * The program's current session, which the DAOs work on.
 */
public class SessionContext {

	private static volatile Session current;

	public static Session currentSession() {
		return current;
	}

	public static void setCurrentSession(Session session) {
		current = session;
	}
}
