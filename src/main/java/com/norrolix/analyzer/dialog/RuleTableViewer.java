/*
 * Shows audit rules as table rows with a check box column followed by the rule's name, interval
 * and times, all as read-only text. addModel appends a RuleModel, activates the check box editor
 * on its row and sets the box from the model's selection, while box clicks go to a
 * RuleCellEditorListener built with this viewer and the check editor.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.audit.AuditRule;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class RuleTableViewer extends CommonTableViewer {
	/**
	 * The first header is blank because column 0 holds only the check box.
	 */
	private final String[] columnNames = {
			"",
			Messages.getMessage("Analyzer.AuditAnalysisDialog.RuleTableViewer.ColumnNames1"), 
			Messages.getMessage("Analyzer.AuditAnalysisDialog.RuleTableViewer.ColumnNames2"), 
			Messages.getMessage("Analyzer.AuditAnalysisDialog.RuleTableViewer.ColumnNames3")};

	private TableButtonCellEditor checkCellEditor;

	public RuleTableViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		initTableViewer();
	}

	private void initTableViewer() {
		setElements(columnNames, null);
		this.checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		setCellEditor(0, this.checkCellEditor);
		checkCellEditor.addSelectionListener(0, new RuleCellEditorListener(this, checkCellEditor));
	}

	public void addModel(RuleModel model) {
		add(model);
		int row = indexOf(model);
		// The row's check editor is activated before its button is read, and the box then starts
		// from isSelect.
		activeCellEditor(0, row);
		checkCellEditor.getButton(0, row).setSelection(model.isSelect());
	}

	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		RuleModel model = (RuleModel) element;
		AuditRule rule = model.getRule();
		// Column 0 and any index past 3 fall through with the empty string.
		switch (columnIndex) {
		case 1:
			text = rule.getName();
			break;
		case 2:
			text = String.valueOf(rule.getInterval());
			break;
		case 3:
			text = String.valueOf(rule.getTimes());
			break;
		}
		return text;
	}
	
	public boolean isRowHeaderVisible() {
		return false;
	}

	@Override
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnWidth(int columnIndex) {
		if (columnIndex == 0)
			return 30;
		return super.getColumnWidth(columnIndex);
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
}
