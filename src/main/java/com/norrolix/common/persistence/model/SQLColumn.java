package com.norrolix.common.persistence.model;

/**
 * A column's name and its java.sql.Types type.
 */
public class SQLColumn {
	private final String name;
	private final int type;

	public SQLColumn(String name, int sqlType) {
		this.name = name;
		this.type = sqlType;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
