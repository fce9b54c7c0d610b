/*
 * Lists users in one of two layouts picked by the constructor's choose flag. With choose, the
 * table has a check box column, the user name and the user type name, no cell is editable, and
 * each box click writes its state back to that row's UserModel through CellEditorListener. Without
 * it, the table has a single user name column, and canModify reports its cells as editable.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class UserTableViewer extends CommonTableViewer {
	private boolean choose = false;

	private String[] columnNames = { Messages.getMessage("Analyzer.AuditRuleDialog.UserTableViewer.ColumnNames1") };

	private String[] columnNamesChoose = {
			"",
			Messages.getMessage("Analyzer.AuditRuleDialog.UserTableViewer.ColumnNamesChoose1"), 
			Messages.getMessage("Analyzer.AuditRuleDialog.UserTableViewer.ColumnNamesChoose2") };

	private TableButtonCellEditor checkCellEditor;

	public UserTableViewer(Composite parent, boolean choose) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		// The flag is set before initTableViewer, which reads it to pick the columns and to decide
		// whether to build the check editor.
		this.choose = choose;
		initTableViewer();
	}

	private void initTableViewer() {
		// checkCellEditor is created only in choose mode and stays null otherwise, and addModel
		// activates it only under the same flag.
		if (choose) {
			setElements(columnNamesChoose, null);
			this.checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
			setCellEditor(0, this.checkCellEditor);
			checkCellEditor.addSelectionListener(0, new CellEditorListener(this, checkCellEditor));
		} else {
			setElements(columnNames, null);
		}
	}

	public void addModel(UserModel model) {
		add(model);
		if(choose)
			activeCellEditor(0, indexOf(model));
	}

	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		UserModel model = (UserModel) element;
		if (choose) {
			switch (columnIndex) {
			case 0:
				text = "";
				break;
			case 1:
				text = model.getUserName();
				break;
			case 2:
				text = Property.getUserTypeName(model.getUserType());
				break;
			}
		} else {
			switch (columnIndex) {
			case 0:
				text = model.getUserName();
				break;
			}
		}
		return text;
	}

	@Override
	protected boolean canModify(Object element, int columnIndex) {
		boolean ret = false;
		// In choose mode every cell is read-only; otherwise only column 0 can be modified.
		if (choose)
			ret = false;
		else
			switch (columnIndex) {
			case 0:
				ret = true;
				break;
			}
		return ret;
	}
	
	@Override
	protected int getColumnStyle(int columnIndex) {
		if (choose){
			if(columnIndex == 1)
				return SWT.LEFT;
		}else{
			if(columnIndex == 0)
				return SWT.LEFT;
		}
		return super.getColumnStyle(columnIndex);
	}
	
	@Override
	protected int getColumnWidth(int columnIndex) {
		// The superclass width stays for any column not listed, e.g. column 3, or column 1 outside
		// choose mode.
		int width = super.getColumnWidth(columnIndex);
		if(choose){
			switch (columnIndex) {
			case 0:
				width = 30;
				break;
			case 1:
				width = 150;
				break;
			case 2:
				width = 60;
				break;
			}
		}else{
			switch (columnIndex) {
			case 0:
				width = 150;
				break;
			}
		}
		return width;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	class CellEditorListener extends SelectionAdapter {
		private UserTableViewer tv;
		private TableButtonCellEditor ce;

		public CellEditorListener(UserTableViewer tv, TableButtonCellEditor ce) {
			this.tv = tv;
			this.ce = ce;
		}

		/**
		 * The clicked button is mapped back to its cell, the cell's row to its element, and the
		 * button's new checked state is stored as the model's selection, e.g. unchecking the box
		 * on row 2 sets that user's select to false.
		 */
		public void widgetSelected(SelectionEvent e) {
			Button btn = (Button) e.widget;
			TableCell cell = ce.getTableCell(btn);
			UserModel model = (UserModel) tv.getElement(cell.getRow());
			model.setSelect(btn.getSelection());
		}
	}
}
