package com.norrolix.common.gui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;

/**
 * Buttons (check boxes with SWT.CHECK) placed in the cells of a CommonTableViewer column, one a
 * row. A button belongs to its row's element: it follows the row when rows are added or removed
 * and goes away with it.
 */
public class TableButtonCellEditor {

	private final CommonTableViewer viewer;

	private final int style;

	private final List<Cell> cells = new ArrayList<Cell>();

	private final Map<Integer, List<SelectionListener>> listeners = new HashMap<Integer, List<SelectionListener>>();

	private boolean layoutPending;

	public TableButtonCellEditor(CommonTableViewer viewer, int style) {
		this.viewer = viewer;
		this.style = style;
	}

	/** The button in the cell, or null when the cell has none. */
	public Button getButton(int column, int row) {
		Cell cell = findCell(column, viewer.getElement(row));
		return cell == null ? null : cell.button;
	}

	/** The cell holding the button, or null when the button is not one of this editor's. */
	public TableCell getTableCell(Button button) {
		for (Cell cell : cells) {
			if (cell.button == button) {
				return new TableCell(rowOf(cell.element), cell.column);
			}
		}
		return null;
	}

	/** Notified when a button of the column is pressed (e.widget is the button). */
	public void addSelectionListener(int column, SelectionListener listener) {
		List<SelectionListener> list = listeners.get(column);
		if (list == null) {
			list = new ArrayList<SelectionListener>();
			listeners.put(column, list);
		}
		list.add(listener);
		for (Cell cell : cells) {
			if (cell.column == column) {
				cell.button.addSelectionListener(listener);
			}
		}
	}

	/** Creates the button of the cell, unless it has one. */
	void activate(int column, int row) {
		Object element = viewer.getElement(row);
		if (findCell(column, element) != null) {
			return;
		}
		Table table = viewer.getTable();
		Cell cell = new Cell();
		cell.column = column;
		cell.element = element;
		cell.button = new Button(table, style);
		cell.button.pack();
		cell.editor = new TableEditor(table);
		cell.editor.horizontalAlignment = SWT.CENTER;
		cell.editor.minimumWidth = cell.button.getSize().x;
		cell.editor.setEditor(cell.button, table.getItem(row), viewer.toTableColumn(column));
		List<SelectionListener> list = listeners.get(column);
		if (list != null) {
			for (SelectionListener listener : list) {
				cell.button.addSelectionListener(listener);
			}
		}
		cells.add(cell);
		layoutLater();
	}

	/** Moves each button to its element's row; drops those whose element is gone. */
	void rowsChanged() {
		Table table = viewer.getTable();
		for (Iterator<Cell> it = cells.iterator(); it.hasNext();) {
			Cell cell = it.next();
			int row = rowOf(cell.element);
			if (row < 0) {
				cell.editor.dispose();
				cell.button.dispose();
				it.remove();
			} else {
				cell.editor.setEditor(cell.button, table.getItem(row), viewer.toTableColumn(cell.column));
			}
		}
		layoutLater();
	}

	/** Places the buttons again once the table has laid out new rows (their bounds come late). */
	private void layoutLater() {
		if (layoutPending) {
			return;
		}
		layoutPending = true;
		viewer.getTable().getDisplay().asyncExec(() -> {
			layoutPending = false;
			for (Cell cell : cells) {
				if (!cell.button.isDisposed()) {
					cell.editor.layout();
				}
			}
		});
	}

	private Cell findCell(int column, Object element) {
		for (Cell cell : cells) {
			if (cell.column == column && cell.element == element) {
				return cell;
			}
		}
		return null;
	}

	private int rowOf(Object element) {
		for (int i = 0; i < viewer.elements.size(); i++) {
			if (viewer.elements.get(i) == element) {
				return i;
			}
		}
		return -1;
	}

	private static class Cell {
		int column;
		Object element;
		Button button;
		TableEditor editor;
	}
}
