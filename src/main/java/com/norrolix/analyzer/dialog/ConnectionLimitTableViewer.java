/*
 * A read-only, multi-select table that lists connection limits in one of two layouts, fixed at
 * construction: type IP shows a single IP column, and type DT shows start and end columns from
 * getDt_start and getDt_end.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.ConnectionLimit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class ConnectionLimitTableViewer extends CommonTableViewer {

	private String[]	ipLimitColumnNames	= {"IP"};
	private String[]	dtLimitColumnNames	= {
			Messages.getMessage("Analyzer.AuditRuleDialog.ConnectionLimitTableViewer.DtLimitColumnNames1"),
			Messages.getMessage("Analyzer.AuditRuleDialog.ConnectionLimitTableViewer.DtLimitColumnNames2")	};

	public static final int	IP				= 1;
	public static final int	DT				= 2;

	private int				type			= IP;

	public ConnectionLimitTableViewer(Composite parent, int type) {
		super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		this.type = type;
		// Columns are set up only after type is assigned, because initTableViewer picks the column
		// names from it; a type other than IP or DT leaves no columns set.
		initTableViewer();
	}

	private void initTableViewer() {
		switch (type) {
			case IP:
				setElements(ipLimitColumnNames, null);
				break;
			case DT:
				setElements(dtLimitColumnNames, null);
				break;
		}
	}

	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		ConnectionLimit model = (ConnectionLimit) element;
		// Column indexes outside the chosen layout, or a type other than IP or DT, give an empty
		// string.
		switch (type) {
			case IP:
				switch (columnIndex) {
					case 0:
						text = model.getIp();
						break;
				}
				break;
			case DT:
				switch (columnIndex) {
					case 0:
						text = model.getDt_start();
						break;
					case 1:
						text = model.getDt_end();
						break;
				}
				break;
		}
		return text;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * No cell is ever editable, and every column is 150 wide and left aligned.
	 */
	@Override
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		return 150;
	}

}
