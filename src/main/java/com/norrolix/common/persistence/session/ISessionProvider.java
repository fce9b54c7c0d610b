package com.norrolix.common.persistence.session;

/**
 * A part that works on a session.
 */
public interface ISessionProvider {

	Session getSession();
}
