/*
 * Runs the workbench on a display that start creates and disposes even if the workbench throws;
 * stop closes that workbench from another thread.
 */
package com.norrolix.analyzer;

import com.norrolix.analyzer.advisor.ApplicationWorkbenchAdvisor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The program's start: creates the display and runs the workbench with the analyzer's advisor.
 */
public class Application implements IApplication {

	@Override
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int rc = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			// Only a workbench restart request makes the platform relaunch; every other return
			// code ends as EXIT_OK.
			return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		// syncExec runs the close on the UI thread and waits for it; the disposed check covers a
		// display torn down meanwhile.
		display.syncExec(() -> {
			if (!display.isDisposed())
				workbench.close();
		});
	}
}
