package com.norrolix.common.persistence.model;

/**
 * One row of values, by column index.
 */
public class SQLRow {
	private final Object[] values;

	public SQLRow(int columnCount) {
		this.values = new Object[columnCount];
	}

	public void setValue(int column, Object value) {
		values[column] = value;
	}

	public Object getValue(int column) {
		return values[column];
	}
}
