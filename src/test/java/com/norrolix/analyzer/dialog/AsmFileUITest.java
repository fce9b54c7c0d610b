/*
 * Tests picking an audit file through the ASM chooser on a cluster server. It writes a two-record
 * log under a temporary root, passes that root as analyzer.asm.root and sets RAC_FLAG to 1. It
 * then logs in as auditor and drives the log viewer dialog into the chooser: picking a directory
 * is refused, picking the file adds it, and OK opens the record browser. The finally block clears
 * the flag and logs out even when an assertion fails.
 */
package com.norrolix.analyzer.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.analyzer.editor.AuditRecordBrowseEditor;
import com.norrolix.analyzer.uitest.ModalDialogAnswerer;
import com.norrolix.analyzer.uitest.Nav;
import com.norrolix.analyzer.uitest.UI;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** On a cluster server the audit files come from ASM disk groups, and the record browser offers no backup. */
class AsmFileUITest {

	/** Switches the server stand-in's cluster flag (as its superuser, like the installer). */
	private static void setRac(int flag) throws Exception {
		// Only the integers 0 and 1 are passed in, and they are concatenated into the statement.
		String sql = "UPDATE \"SYSDICT\".\"DATABASE_INFO\" SET \"RAC_FLAG\" = " + flag;
		// Runs psql as the postgres account through su, with -X so no startup file is read; the
		// test process must be allowed to switch to that account.
		Process p = new ProcessBuilder("su", "postgres", "-c", "psql -X -q -d analyzer -c '" + sql + "'")
				.inheritIO().start();
		// Waiting for the exit status makes the flag change finish before the UI is used; a
		// nonzero status fails the test.
		assertEquals(0, p.waitFor());
	}

	private static void openPath(Shell asm, String path) {
		UI.run(() -> {
			// The first Text of the chooser is its path field; a KeyUp with keyCode CR acts like
			// pressing Enter on the typed path.
			Text pathText = Nav.find(asm, Text.class).get(0);
			pathText.setText(path);
			Event e = new Event();
			e.keyCode = SWT.CR;
			pathText.notifyListeners(SWT.KeyUp, e);
		});
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	@Test
	void aClusterAnalysisReadsTheFilePickedFromAsm() throws Exception {
		Path root = Files.createTempDirectory("asm");
		Path dir = Files.createDirectories(root.resolve("DATA/audit"));
		Files.writeString(dir.resolve("AUDIT_1.log"), "AUDIT_LOG\tanalyzer\t1375601221\n"
				+ "1\t1\tSYSDBA\t-1\t\t10.0.0.1\t\t-1\t\t-1\t\t201\t1\tCONNECT\t\t2024-03-01 09:00:00\tNULL\n"
				+ "2\t1\tSYSSSO\t-1\t\t10.0.0.2\t\t-1\t\t-1\t\t201\t0\tCONNECT\t\t2024-03-01 09:00:01\tNULL\n");
		System.setProperty("analyzer.asm.root", root.toString());
		setRac(1);
		try {
			NavigatorTreeNode conn = Nav.loginAsAuditor();
			// Child 1 of the connection node is taken as the log viewer node, and its first single
			// action opens the analysis dialog.
			NavigatorTreeNode logViewerNode = (NavigatorTreeNode) UI.sync(() -> conn.getChildren()[1]);
			Shell dialog = Nav.opening(() -> logViewerNode.getSingleActions()[0].run());
			Shell asm = Nav.opening(() -> UI.press(UI.findButton(dialog, "Add File...")));
			openPath(asm, "+DATA");
			// +DATA holds only the audit directory, so choosing row 0 must bring up the "Only
			// files" error; the answerer presses that box's OK.
			try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
				UI.run(() -> {
					Nav.find(asm, Table.class).get(0).setSelection(0);
					UI.press(UI.findButton(asm, "OK"));
				});
				assertEquals("Only files can be chosen.", answerer.seen().get(0).message());
			}
			openPath(asm, "+DATA/audit");
			UI.run(() -> {
				Nav.find(asm, Table.class).get(0).setSelection(0);
				UI.press(UI.findButton(asm, "OK"));
			});
			// The file list takes the picked files once the ASM dialog's open() has returned.
			UI.waitUntil("the picked file", () -> asm.isDisposed()
					&& UI.findButton(UI.findButton(dialog, "Add File...").getParent(), "Delete").isEnabled());
			UI.run(() -> UI.press(UI.findButton(dialog, "OK")));
			UI.waitUntil("the record browser", () -> page().getActiveEditor() instanceof AuditRecordBrowseEditor);
			UI.run(() -> {
				AuditRecordBrowseEditor editor = (AuditRecordBrowseEditor) page().getActiveEditor();
				// Both records of AUDIT_1.log must be listed, and no Backup button may exist in
				// the browser.
				assertEquals(2, Nav.find(editor.getArForm().getContent(), Table.class).get(0).getItemCount());
				assertNull(UI.findButton(editor.getArForm().getContent().getParent(), "Backup..."));
				page().closeEditor(editor, false);
			});
		} finally {
			setRac(0);
			Nav.logout();
		}
	}
}
