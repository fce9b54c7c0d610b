package com.norrolix.common.gui.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table of model objects, one a row in the order added, over a JFace TableViewer. Subclasses
 * name the columns through setElements and supply each cell's text (and optionally image, width,
 * alignment and text editing); with isRowHeaderVisible a leading column numbers the rows.
 */
public abstract class CommonTableViewer {

	/** The rows, in table order. */
	protected List<Object> elements = new ArrayList<Object>();

	private final TableViewer viewer;

	/** Check-box editors by data column. */
	private final Map<Integer, TableButtonCellEditor> buttonEditors = new HashMap<Integer, TableButtonCellEditor>();

	/** 1 while the row-number column leads the table, else 0. */
	private int headerOffset;

	public CommonTableViewer(Composite parent, int style) {
		viewer = new TableViewer(parent, style);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new RowLabelProvider());
		viewer.setCellModifier(new RowCellModifier());
		viewer.setInput(elements);
	}

	/** The text of a cell, shown through String.valueOf; null shows as an empty cell. */
	protected abstract Object getColumnText(Object element, int columnIndex);

	protected Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/** SWT.LEFT, SWT.CENTER or SWT.RIGHT. */
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	protected int getColumnWidth(int columnIndex) {
		return 100;
	}

	/** Whether a click on the cell opens a text editor on it. */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/**
	 * Called with the edited text of a cell; subclasses store it in the element and call super,
	 * which redraws the row.
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		viewer.update(element, null);
	}

	/** Style of the Text that edits a cell. */
	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/** Whether a leading column shows the row numbers. */
	public boolean isRowHeaderVisible() {
		return true;
	}

	/** Creates the columns and shows data (null: no rows). */
	public void setElements(String[] columnNames, Object[] data) {
		Table table = viewer.getTable();
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		headerOffset = isRowHeaderVisible() ? 1 : 0;
		String[] properties = new String[columnNames.length + headerOffset];
		CellEditor[] editors = new CellEditor[properties.length];
		if (headerOffset == 1) {
			TableColumn column = new TableColumn(table, SWT.RIGHT);
			column.setWidth(40);
			properties[0] = "0";
		}
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(table, getColumnStyle(i));
			column.setText(columnNames[i]);
			column.setWidth(getColumnWidth(i));
			properties[i + headerOffset] = String.valueOf(i + headerOffset);
			editors[i + headerOffset] = new TextCellEditor(table, getTextEditorStyle(i));
		}
		viewer.setColumnProperties(properties);
		viewer.setCellEditors(editors);
		setElements(data);
	}

	/** Replaces the rows (null: no rows). */
	public void setElements(Object[] data) {
		elements.clear();
		if (data != null) {
			for (Object element : data) {
				elements.add(element);
			}
		}
		viewer.refresh();
		rowsChanged();
	}

	public Object[] getElements() {
		return elements.toArray();
	}

	public Object getElement(int row) {
		return elements.get(row);
	}

	public int getElementCount() {
		return elements.size();
	}

	/** Row of the element, or -1. */
	public int indexOf(Object element) {
		return elements.indexOf(element);
	}

	public void add(Object element) {
		add(new Object[] { element });
	}

	public void add(Object[] newElements) {
		for (Object element : newElements) {
			elements.add(element);
		}
		viewer.add(newElements);
		rowsChanged();
	}

	public void remove(Object element) {
		remove(new Object[] { element });
	}

	public void remove(Object[] oldElements) {
		for (Object element : oldElements) {
			elements.remove(element);
		}
		viewer.remove(oldElements);
		rowsChanged();
	}

	public Table getTable() {
		return viewer.getTable();
	}

	public void reveal(Object element) {
		viewer.reveal(element);
	}

	/** The selected elements in row order; empty when none is selected. */
	public Object[] getSelectionElements() {
		return viewer.getStructuredSelection().toArray();
	}

	/** Makes element the only selected row; null clears the selection. */
	public void selectElement(Object element) {
		viewer.setSelection(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element));
	}

	public void selectElements(Object[] selected) {
		viewer.setSelection(new StructuredSelection(selected));
	}

	/** Selects the row (ignored when out of range). */
	public void setSelection(int row) {
		viewer.getTable().setSelection(row);
	}

	/** Listens to the table's selection and default selection (double click, Enter). */
	public void addSelectionListener(SelectionListener listener) {
		viewer.getTable().addSelectionListener(listener);
	}

	/** The first cell of the row holding the selection focus, or null when no row is selected. */
	public TableCell getFocusCell() {
		int row = viewer.getTable().getSelectionIndex();
		return row < 0 ? null : new TableCell(row, 0);
	}

	/** Puts the editor's check boxes in the column; each row gets one through activeCellEditor. */
	public void setCellEditor(int column, TableButtonCellEditor editor) {
		buttonEditors.put(column, editor);
	}

	/** Places the check box of the column's editor in the row's cell. */
	public void activeCellEditor(int column, int row) {
		buttonEditors.get(column).activate(column, row);
	}

	/** Index in the table of the data column. */
	int toTableColumn(int column) {
		return column + headerOffset;
	}

	/** Keeps row numbers and check boxes in step with the rows. */
	private void rowsChanged() {
		if (headerOffset == 1) {
			viewer.refresh(true);
		}
		for (TableButtonCellEditor editor : buttonEditors.values()) {
			editor.rowsChanged();
		}
	}

	private class RowLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex < headerOffset) {
				return String.valueOf(elements.indexOf(element) + 1);
			}
			Object text = CommonTableViewer.this.getColumnText(element, columnIndex - headerOffset);
			return text == null ? "" : String.valueOf(text);
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex < headerOffset) {
				return null;
			}
			return CommonTableViewer.this.getColumnImage(element, columnIndex - headerOffset);
		}
	}

	/** Column properties are the table column indexes as strings. */
	private class RowCellModifier implements ICellModifier {

		@Override
		public boolean canModify(Object element, String property) {
			int column = Integer.parseInt(property) - headerOffset;
			return column >= 0 && CommonTableViewer.this.canModify(element, column);
		}

		@Override
		public Object getValue(Object element, String property) {
			Object text = CommonTableViewer.this.getColumnText(element, Integer.parseInt(property) - headerOffset);
			return text == null ? "" : String.valueOf(text);
		}

		@Override
		public void modify(Object element, String property, Object value) {
			// JFace passes the row's Item here, not the element.
			Object row = element instanceof Item ? ((Item) element).getData() : element;
			CommonTableViewer.this.modify(row, Integer.parseInt(property) - headerOffset, value);
		}
	}
}
