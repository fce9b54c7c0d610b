/*
 * Shows a login form whose host, port and user fields are filled from the session, with an empty
 * password field that gets the focus. On OK the port is parsed and range-checked, then
 * session.connect runs under a busy cursor. An SQLException is caught inside the runnable and
 * shown in an error box, and the dialog stays open with the password selected for retyping. Only a
 * connect that returns normally reaches super.okPressed, which closes the dialog.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Login dialog: host, port, user and password, filled in from a session; OK logs the session in
 * and closes only when that succeeded.
 */
public class ConnectDialog extends Dialog {

	private final Session session;

	private Text hostText;

	private Text portText;

	private Text userText;

	private Text passwordText;

	/**
	 * The flags name the dialog's form; the program uses only the login form (false, true, false,
	 * true): no connection name field, OK connects, no saved password, host and port editable.
	 */
	public ConnectDialog(Shell parentShell, Session session, boolean showName, boolean connect,
			boolean savePassword, boolean editServer) {
		super(parentShell);
		this.session = session;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("Tool.ConnectDialog.Title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass area is switched to a two-column grid, so each addField call puts its
		// label in column one and its text field in column two.
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(2, false));
		hostText = addField(comp, "Tool.ConnectDialog.Host", SWT.BORDER, session.getHost());
		portText = addField(comp, "Tool.ConnectDialog.Port", SWT.BORDER, String.valueOf(session.getPort()));
		userText = addField(comp, "Tool.ConnectDialog.User", SWT.BORDER, session.getUserName());
		// The password is never taken from the session, so the user always types it.
		passwordText = addField(comp, "Tool.ConnectDialog.Password", SWT.BORDER | SWT.PASSWORD, "");
		passwordText.setFocus();
		return comp;
	}

	/**
	 * A null value shows as an empty field; the width hint is about 40 average characters of the
	 * dialog font.
	 */
	private Text addField(Composite comp, String labelKey, int style, String value) {
		new Label(comp, SWT.NONE).setText(Messages.getMessage(labelKey));
		Text text = new Text(comp, style);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(40);
		text.setLayoutData(gd);
		text.setText(value == null ? "" : value);
		return text;
	}

	@Override
	protected void okPressed() {
		String host = hostText.getText().trim();
		String user = userText.getText().trim();
		String password = passwordText.getText();
		int port;
		try {
			// An empty or non-numeric port becomes -1, so it fails the same range check as an
			// out-of-range number; for example, "70000" and "abc" both show the invalid-port
			// message.
			port = Integer.parseInt(portText.getText().trim());
		} catch (NumberFormatException e) {
			port = -1;
		}
		if (port < 1 || port > 65535) {
			showError(Messages.getMessage("Tool.ConnectDialog.ErrorMessage.InvalidPort"));
			portText.setFocus();
			return;
		}
		final int finalPort = port;
		// The lambda cannot assign a local variable, so the exception comes out through this
		// one-element array. BusyIndicator.showWhile runs the runnable on the calling thread
		// before returning, so failure[0] is set before the check below.
		SQLException[] failure = new SQLException[1];
		BusyIndicator.showWhile(getShell().getDisplay(), () -> {
			try {
				session.connect(host, finalPort, user, password);
			} catch (SQLException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			showError(Messages.getMessage("Tool.ConnectDialog.ErrorMessage.LoginFailed",
					new Object[] { failure[0].getMessage() }));
			passwordText.setFocus();
			passwordText.selectAll();
			return;
		}
		// Reached only when connect threw nothing.
		super.okPressed();
	}

	private void showError(String message) {
		MessageDialog.openError(getShell(), Messages.getMessage("Tool.ConnectDialog.Title"), message);
	}
}
