package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the program's modal dialogs: a JFace tray dialog with a hook run once its contents exist
 * and a service step whose failure is returned instead of thrown.
 */
public abstract class AbstractDialog extends TrayDialog {

	public AbstractDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		afterCreate();
	}

	/** Called once the dialog's shell and contents have been created, before it is shown. */
	protected void afterCreate() {
	}

	/** Runs {@link #service()} and returns what it threw, or null when it succeeded. */
	protected Throwable doService() {
		try {
			service();
			return null;
		} catch (Throwable t) {
			return t;
		}
	}

	/** The dialog's work, run by {@link #doService()}. */
	protected void service() throws Exception {
	}
}
