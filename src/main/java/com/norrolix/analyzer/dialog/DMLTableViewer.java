/*
 * A table of DMLModel rows with three columns: schema name, object name and the '#'-joined
 * operation string. Only the first two columns can be edited in place, and edits are written
 * straight back into the model.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class DMLTableViewer extends CommonTableViewer {

	private final String[]	columnNames	= {
			Messages.getMessage("Analyzer.AuditRuleDialog.DMLTableViewer.ColumnNames1"),
			Messages.getMessage("Analyzer.AuditRuleDialog.DMLTableViewer.ColumnNames2"),
			Messages.getMessage("Analyzer.AuditRuleDialog.DMLTableViewer.ColumnNames3")	};

	public DMLTableViewer(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		DMLModel model = (DMLModel) element;
		switch (columnIndex) {
			case 0:
				text = model.getSchName();
				break;
			case 1:
				text = model.getObjName();
				break;
			case 2:
				text = model.getOptStr();
				break;
		}
		return StringUtil.trimToEmpty(text);
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		// The operation column is widened to 200; the others keep the inherited width.
		if (columnIndex == 2) {
			return 200;
		}
		return super.getColumnWidth(columnIndex);
	}

	@Override
	protected boolean canModify(Object element, int columnIndex) {
		// The operation column is read-only here, so modify only has to handle indexes 0 and 1.
		if (columnIndex == 0 || columnIndex == 1) {
			return true;
		}
		return false;
	}

	@Override
	protected void modify(Object element, int columnIndex, Object newValue) {
		// newValue must be non-null because toString is called on it; its string form is stored in
		// the model and then passed on to the superclass.
		String text = newValue.toString();
		DMLModel model = (DMLModel) element;
		switch (columnIndex) {
			case 0:
				model.setSchName(text);
				break;
			case 1:
				model.setObjName(text);
				break;
		}
		super.modify(element, columnIndex, text);
	}

	@Override
	public boolean isRowHeaderVisible() {
		return false;
	}
}
