package com.norrolix.tool.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Tabbed dialog that works on the database of the current session: subclasses add their pages in
 * addPages, fill them in initDialog and do their work in service.
 */
public abstract class DatabaseObjectDialog extends AbstractDialog {

	/** The session current when the dialog was made. */
	protected Session session;

	private TabFolder tabFolder;

	public DatabaseObjectDialog() {
		super(WorkbenchManager.getActiveShell());
		this.session = SessionContext.currentSession();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		tabFolder = new TabFolder(area, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		addPages();
		if (tabFolder.getItemCount() > 0) {
			tabFolder.setSelection(0);
		}
		initDialog();
		return area;
	}

	/** Adds the pages with {@link #newPage(String)}; called while the dialog area is built. */
	protected void addPages() {
	}

	/** Adds a page titled title and returns its composite, which has a GridLayout. */
	protected Composite newPage(String title) {
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(title);
		Composite page = new Composite(tabFolder, SWT.NONE);
		page.setLayout(new GridLayout());
		item.setControl(page);
		return page;
	}

	/** Shows the page at index (in the order addPages added them). */
	protected void selectPage(int index) {
		tabFolder.setSelection(index);
	}

	/** Fills the pages; called once they all exist. */
	protected void initDialog() {
	}

	/** The dialog's initial size; subclasses may give their own. */
	protected Point getSize() {
		return new Point(640, 520);
	}

	@Override
	protected Point getInitialSize() {
		return getSize();
	}

	/** Makes the dialog's session the current one; subclasses call it first in service(). */
	protected void beforeService() {
		SessionContext.setCurrentSession(session);
	}
}
