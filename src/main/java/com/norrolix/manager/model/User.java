package com.norrolix.manager.model;

/**
 * A user of the database with its user type (0 DBA, 1 auditor, 2 security officer).
 */
public class User extends DatabaseObject {

	private final int userType;

	public User(String name, int userType) {
		super(name);
		this.userType = userType;
	}

	public int getUserType() {
		return userType;
	}
}
