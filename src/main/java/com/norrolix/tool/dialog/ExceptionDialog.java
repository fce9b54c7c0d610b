/*
 * Opens a JFace ErrorDialog for a throwable; each public entry point calls open. open prints the
 * stack trace and uses the throwable's message as the reason, or its toString when the message is
 * null. Each throwable in the cause chain, and each of its stack frames, becomes one child status
 * under Details.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog for a caught exception: the message, the exception's own message as the reason and
 * its stack trace under Details. The stack trace is also printed to stderr.
 */
public class ExceptionDialog {

	private static final String PLUGIN_ID = "com.norrolix.analyzer";

	public static void showException(Shell shell, String message, Throwable t) {
		open(shell, message, t);
	}

	public static void showCommonException(Shell shell, String message, Throwable t) {
		open(shell, message, t);
	}

	public static void openError(Shell shell, String message, Throwable t) {
		open(shell, message, t);
	}

	private static void open(Shell shell, String message, Throwable t) {
		String reason = "";
		List<IStatus> details = new ArrayList<IStatus>();
		if (t != null) {
			t.printStackTrace();
			reason = t.getMessage() != null ? t.getMessage() : t.toString();
			// Follows getCause until it is null, or until a throwable names itself as its cause.
			for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
				details.add(new Status(IStatus.ERROR, PLUGIN_ID, c.toString()));
				for (StackTraceElement e : c.getStackTrace()) {
					details.add(new Status(IStatus.ERROR, PLUGIN_ID, "    at " + e));
				}
			}
		}
		// Without a message the reason becomes the main text; with a null throwable both stay
		// empty.
		if (message == null || message.isEmpty()) {
			message = reason;
		}
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, details.toArray(new IStatus[0]), reason, t);
		ErrorDialog.openError(shell, Messages.getMessage("tool.dialog.exception_dialog.title"), message, status);
	}
}
