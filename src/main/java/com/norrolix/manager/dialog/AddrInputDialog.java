package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for one IPv4 address (dotted quad, for example 192.168.0.1); an invalid address is refused
 * with an error and the dialog stays open.
 */
public class AddrInputDialog extends InputDialog {

	private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
	private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");

	private String addrContent;

	public AddrInputDialog(Shell parentShell) {
		super(parentShell, Messages.getMessage("manager.dialog.addr_input_dialog.title"),
				Messages.getMessage("manager.dialog.addr_input_dialog.message"), "", null);
	}

	@Override
	protected void okPressed() {
		String addr = getText().getText().trim();
		if (!IPV4.matcher(addr).matches()) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("manager.dialog.addr_input_dialog.invalid", new Object[] { addr }));
			getText().setFocus();
			getText().selectAll();
			return;
		}
		addrContent = addr;
		super.okPressed();
	}

	/** The address entered, set when the dialog was closed with OK. */
	public String getAddrContent() {
		return addrContent;
	}
}
