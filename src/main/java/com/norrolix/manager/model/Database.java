package com.norrolix.manager.model;

/**
 * The database of a server, by name.
 */
public class Database extends DatabaseObject {

	public Database(String name) {
		super(name);
	}
}
