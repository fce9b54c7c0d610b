package com.norrolix.common.gui.dialog;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * One-line error, warning, information and confirmation boxes with the program's titles.
 */
public class SimpleMessageDialog {

	public static void openError(Shell shell, String message) {
		MessageDialog.openError(shell, Messages.getMessage("common.gui.dialog.simple_message_dialog.error"), message);
	}

	/** Shows message followed by the throwable's message; the stack trace goes to stderr. */
	public static void openError(Shell shell, String message, Throwable t) {
		if (t != null) {
			t.printStackTrace();
			String reason = t.getMessage() != null ? t.getMessage() : t.toString();
			message = message == null || message.isEmpty() ? reason : message + "\n\n" + reason;
		}
		openError(shell, message);
	}

	public static void openWarning(Shell shell, String message) {
		MessageDialog.openWarning(shell, Messages.getMessage("common.gui.dialog.simple_message_dialog.warning"), message);
	}

	public static void openInformation(Shell shell, String message) {
		MessageDialog.openInformation(shell, Messages.getMessage("common.gui.dialog.simple_message_dialog.information"), message);
	}

	/** Asks an OK/Cancel question; true when the user chose OK. */
	public static boolean openConfirm(Shell shell, String message) {
		return MessageDialog.openConfirm(shell, Messages.getMessage("common.gui.dialog.simple_message_dialog.confirm"), message);
	}
}
