package com.norrolix.manager.model;

/**
 * A named object of the database (schema, table, column ...) or of the analyzer's tree.
 */
public class DatabaseObject {

	private String name;

	public DatabaseObject() {
	}

	public DatabaseObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
