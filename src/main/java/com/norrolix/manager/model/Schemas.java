package com.norrolix.manager.model;

/**
 * The schemas of a database as a whole (the root of a schema tree).
 */
public class Schemas extends DatabaseObject {

	public Schemas() {
	}
}
