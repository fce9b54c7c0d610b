package com.norrolix.common.util;

import com.norrolix.common.persistence.session.Session;

/**
 * Small helpers.
 */
public class MiscUtil {

	/** Closes the session; null is ignored. */
	public static void close(Session session) {
		if (session != null)
			session.close();
	}
}
