package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

/**
 * Readable names of property values.
 */
public class Property {

	/** The name of a user type: 0 DBA, 1 auditor, 2 security officer. */
	public static String getUserTypeName(int userType) {
		switch (userType) {
		case 0:
			return Messages.getMessage("Manager.Property.UserType.DBA");
		case 1:
			return Messages.getMessage("Manager.Property.UserType.Auditor");
		case 2:
			return Messages.getMessage("Manager.Property.UserType.SSO");
		default:
			return Messages.getMessage("Manager.Property.UserType.Unknown", new Object[] { String.valueOf(userType) });
		}
	}
}
