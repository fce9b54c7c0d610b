/*
 * Copies a table checkbox's state into the RuleModel of its row, finding the row through the cell
 * editor's button-to-cell mapping and the viewer's element at that row.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class RuleCellEditorListener extends SelectionAdapter{

	private RuleTableViewer tv;
	private TableButtonCellEditor ce;
	public RuleCellEditorListener(RuleTableViewer tv, TableButtonCellEditor ce){
		this.tv = tv;
		this.ce = ce;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		// Assumes the event comes from one of this editor's buttons.
		Button btn = (Button) e.widget;
		TableCell cell = ce.getTableCell(btn);
		RuleModel model = (RuleModel)this.tv.getElement(cell.getRow());
		model.setSelect(btn.getSelection());
	}
	
	
}
