package com.norrolix.common.gui.table;

/**
 * A cell of a CommonTableViewer: its row and data column.
 */
public class TableCell {

	private final int row;

	private final int column;

	public TableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
