/*
 * Builds a dialog parented on the workbench's active shell, holding a tab folder. Its Property
 * page has a three-column table filled from the subclass's rows, and when showDDLPage is true a
 * DDL page shows read-only text. The title and image go on the shell in configureShell. The
 * abstract getters are called while the dialog builds its shell and area, so their data must be
 * ready before open. A single Close button ends the dialog with the OK return code.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.graphics.Image;

/**
 * Read-only properties of one object: a table of (property, value, description) rows and,
 * optionally, a page with its DDL. Subclasses supply the title, image, rows and DDL.
 */
public abstract class BasePropertyDialog extends Dialog {

	/**
	 * Widths in pixels of the property, value and description columns, indexed like the headers,
	 * so both arrays must stay the same length.
	 */
	private static final int[] COLUMN_WIDTHS = { 160, 260, 260 };

	public BasePropertyDialog() {
		super(WorkbenchManager.getActiveShell());
	}

	/** The object whose properties are shown, or null when it is not a database object. */
	public abstract DatabaseObject getDatabaseObject();

	/** Whether the DDL page is shown. */
	protected abstract boolean showDDLPage();

	protected abstract String getTitle();

	protected abstract Image getImage();

	protected abstract String getDDL();

	/** The rows, each of three values: property, value, description. */
	protected abstract SQLRow[] getProperty();

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getTitle());
		Image image = getImage();
		// A null image leaves the shell's default icon.
		if (image != null) {
			newShell.setImage(image);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		TabFolder folder = new TabFolder(area, SWT.TOP);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabItem propertyItem = new TabItem(folder, SWT.NONE);
		propertyItem.setText(Messages.getMessage("manager.dialog.base_property_dialog.property_page"));
		Composite propertyPage = new Composite(folder, SWT.NONE);
		propertyPage.setLayout(new GridLayout());
		propertyItem.setControl(propertyPage);

		Table table = new Table(propertyPage, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Sets the height the table asks for at first; it still grows with the dialog.
		gd.heightHint = 220;
		table.setLayoutData(gd);
		String[] headers = { Messages.getMessage("manager.dialog.base_property_dialog.column.property"),
				Messages.getMessage("manager.dialog.base_property_dialog.column.value"),
				Messages.getMessage("manager.dialog.base_property_dialog.column.description") };
		for (int i = 0; i < headers.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(headers[i]);
			column.setWidth(COLUMN_WIDTHS[i]);
		}
		SQLRow[] rows = getProperty();
		// A null array leaves an empty table.
		if (rows != null) {
			for (SQLRow row : rows) {
				TableItem item = new TableItem(table, SWT.NONE);
				// Each row must hold at least three values, since SQLRow.getValue indexes its
				// array directly; a null value shows as an empty cell and any other value through
				// String.valueOf, so an Integer 8 shows as 8.
				for (int i = 0; i < headers.length; i++) {
					Object value = row.getValue(i);
					item.setText(i, value == null ? "" : String.valueOf(value));
				}
			}
		}

		// getDDL is called only when this page is shown, and a null DDL gives empty text.
		if (showDDLPage()) {
			TabItem ddlItem = new TabItem(folder, SWT.NONE);
			ddlItem.setText(Messages.getMessage("manager.dialog.base_property_dialog.ddl_page"));
			Composite ddlPage = new Composite(folder, SWT.NONE);
			ddlPage.setLayout(new GridLayout());
			ddlItem.setControl(ddlPage);
			Text ddlText = new Text(ddlPage, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			ddlText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			String ddl = getDDL();
			ddlText.setText(ddl == null ? "" : ddl);
		}
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses the OK id with the Close label, so closing through it returns OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
