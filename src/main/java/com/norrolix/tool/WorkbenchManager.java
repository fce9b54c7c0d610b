/*
 * Static shortcuts into the workbench. The window, page, part and view lookups chain through
 * getWindow and return null when any step is missing, while openEditor needs an active page.
 */
package com.norrolix.tool;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Short ways to the workbench: its window, page, parts, editors and help.
 */
public class WorkbenchManager {

	/** The active window, or the first one while a dialog has the focus. */
	private static IWorkbenchWindow getWindow() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// The active window is null while a non-workbench shell such as a dialog is active; the
		// first open window is used instead.
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		return window;
	}

	public static Shell getActiveShell() {
		// Prefers the active shell, such as an open dialog, then the window's shell; null when
		// neither exists.
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null && getWindow() != null)
			shell = getWindow().getShell();
		return shell;
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getWindow();
		return window == null ? null : window.getActivePage();
	}

	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActivePart();
	}

	public static IViewPart getView(String viewId) {
		IWorkbenchPage page = getActivePage();
		// findView only finds a view already open on the page; it does not open one.
		return page == null ? null : page.findView(viewId);
	}

	public static IEditorPart openEditor(IEditorInput input, String editorId, boolean activate) throws PartInitException {
		return getActivePage().openEditor(input, editorId, activate);
	}

	public static void setHelp(Control control, String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}
}
