package com.norrolix.common.gui.dialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a long task off the UI thread under a modal progress dialog that can be cancelled.
 */
public class ProgressDialog {

	/**
	 * A unit of work for {@link ProgressDialog#runWithProgress(Shell, Task)}: run() is called off the
	 * UI thread, handleException on the UI thread.
	 */
	public abstract static class Task {
		private volatile boolean canceled;

		/** The work itself; runs outside the UI thread. */
		public abstract void run() throws Exception;

		/** Called on the UI thread with what run() threw. */
		public void handleException(Throwable t) {
			t.printStackTrace();
		}

		/** Title of the progress dialog; null keeps the default title. */
		public String getTitle() {
			return null;
		}

		/** Text shown above the progress bar. */
		public String getName() {
			return "";
		}

		/** Called with true when the user presses Cancel. */
		public void setCanceled(boolean isCanceled) {
			this.canceled = isCanceled;
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	/** Runs task in a progress dialog over shell and blocks (with a running event loop) until it ends. */
	public static void runWithProgress(Shell shell, final Task task) {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				String title = task.getTitle();
				if (title != null) {
					newShell.setText(title);
				}
			}

			@Override
			protected void cancelPressed() {
				super.cancelPressed();
				if (!task.isCanceled()) {
					task.setCanceled(true);
				}
			}
		};
		try {
			dialog.run(true, true, (IProgressMonitor monitor) -> {
				String name = task.getName();
				monitor.beginTask(name == null ? "" : name, IProgressMonitor.UNKNOWN);
				try {
					task.run();
				} catch (Throwable t) {
					throw new InvocationTargetException(t);
				} finally {
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			task.handleException(e.getCause() != null ? e.getCause() : e);
		} catch (InterruptedException e) {
			task.handleException(e);
		}
	}
}
