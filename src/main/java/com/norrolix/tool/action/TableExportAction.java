package com.norrolix.tool.action;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Exports the rows of a CommonTableViewer, as shown, to a CSV file (UTF-8) that the user picks:
 * the column headers first, then one line a row. Columns of string type are quoted.
 */
public abstract class TableExportAction extends ExportAction {

	private final CommonTableViewer tv;

	private final boolean selectionOnly;

	/** selectionOnly: export only the selected rows instead of all. */
	public TableExportAction(CommonTableViewer tv, boolean selectionOnly) {
		this.tv = tv;
		this.selectionOnly = selectionOnly;
	}

	/** Whether the column's values are text, written quoted. */
	protected abstract boolean isColumnTypeString(CommonTableViewer tv, Object element, int column);

	@Override
	public void run() {
		Table table = tv.getTable();
		Shell shell = table.getShell();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.csv" });
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null) {
			return;
		}
		if (!new File(path).getName().contains(".")) {
			path += ".csv";
		}
		int[] rows;
		if (selectionOnly) {
			rows = table.getSelectionIndices();
			Arrays.sort(rows);
		} else {
			rows = new int[table.getItemCount()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
		}
		// The data columns follow the row-number column, when the table shows one.
		int first = tv.isRowHeaderVisible() ? 1 : 0;
		try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
			StringBuilder line = new StringBuilder();
			for (int c = first; c < table.getColumnCount(); c++) {
				if (c > first) {
					line.append(',');
				}
				line.append(quote(table.getColumn(c).getText()));
			}
			out.write(line.append("\r\n").toString());
			for (int row : rows) {
				TableItem item = table.getItem(row);
				line.setLength(0);
				for (int c = first; c < table.getColumnCount(); c++) {
					if (c > first) {
						line.append(',');
					}
					String text = item.getText(c);
					line.append(isColumnTypeString(tv, item.getData(), c - first) ? quote(text) : text);
				}
				out.write(line.append("\r\n").toString());
			}
		} catch (IOException e) {
			ExceptionDialog.showException(shell, Messages.getMessage("tool.action.table_export_action.fail"), e);
		}
	}

	private static String quote(String text) {
		return '"' + text.replace("\"", "\"\"") + '"';
	}
}
