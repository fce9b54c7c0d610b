/*
 * UI tests of audit analysis run as the auditor. Setup writes two logs of database analyzer, one
 * log of otherdb and a directory named like a log into a temp folder, then creates three rules
 * through the audit service. Tests open the analysis dialog from a rule node or the rules node, or
 * the log viewer by expanding connection child 1. They fill in files and ticks, then check either
 * the error box that keeps the dialog open or the browser summary built by browser().
 */
package com.norrolix.analyzer.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.analyzer.editor.AuditRecordBrowseEditor;
import com.norrolix.analyzer.service.IAuditService;
import com.norrolix.analyzer.uitest.ModalDialogAnswerer;
import com.norrolix.analyzer.uitest.Nav;
import com.norrolix.analyzer.uitest.UI;
import com.norrolix.analyzer.view.navigator.tree.action.AuditAnalysisAction;
import com.norrolix.analyzer.view.navigator.tree.node.AuditRulesNode;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Audit analysis from the rule nodes and the audit log viewer: their dialogs, their errors, the records shown. */
class AuditAnalysisUITest {
	/**
	 * Temporary folder shared by all tests; paths() resolves file names against it.
	 */
	static Path dir;

	@BeforeAll
	static void writeLogsAndRules() throws Exception {
		dir = Files.createTempDirectory("t6analysis");
		write("AUDIT_1.log", "analyzer", "SYSDBA", "SYSSSO", "SYSDBA", "SYSSSO", "SYSDBA");
		write("AUDIT_2.log", "analyzer", "SYSSSO", "SYSDBA", "SYSSSO", "SYSSSO");
		write("AUDIT_X.log", "otherdb", "SYSSSO");
		Files.createDirectory(dir.resolve("AUDIT_D.log"));
		// Logs in only when no session exists, so the class runs whether or not an earlier class
		// left a session open.
		if (UI.sync(() -> Nav.connection().getSession() == null))
			Nav.loginAsAuditor();
		UI.run(() -> {
			// T6_SSO picks user SYSSSO with no interval or times. T6_F1 and T6_F2 have no user but
			// each sets an interval and times, so ticking both must raise the one-rule error.
			// refresh makes the new rules appear under the rules node.
			rule("T6_SSO", "SYSSSO", 0, 0);
			rule("T6_F1", "", 5, 3);
			rule("T6_F2", "", 10, 2);
			rulesNode().refresh();
		});
	}

	@BeforeEach
	void loggedInWithoutEditors() {
		if (UI.sync(() -> Nav.connection().getSession() == null))
			Nav.loginAsAuditor();
		// closeAllEditors(false) closes without save prompts, so browser() only ever finds the
		// editor the test opened.
		UI.run(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().closeAllEditors(false));
	}

	@Test
	void analysisFromARuleNodeShowsThatUsersRecordsOfBothFiles() {
		ITreeNode node = UI.sync(() -> Arrays.stream(rulesNode().getChildren())
				.filter(n -> ((AuditRule) n.getNodeObject()).getName().equals("T6_SSO")).findFirst().orElseThrow());
		Shell dlg = Nav.opening(() -> analysis(node).run());
		UI.run(() -> {
			Nav.find(dlg, FileChooseComposite.class).get(0).setFileList(paths("AUDIT_1.log", "AUDIT_2.log"));
			UI.press(UI.findButton(dlg, "OK"));
			assertTrue(dlg.isDisposed());
		});
		// AUDIT_1.log has SYSSSO twice and AUDIT_2.log three times, giving 5 rows on one page.
		assertEquals("(5 records in all, 100 per page)|SYSSSO×5", browser());
	}

	@Test
	void eachAnalysisErrorKeepsTheDialogOpenWithItsMessage() {
		Shell dlg = Nav.opening(() -> analysis(rulesNode()).run());
		// Each step removes the previous error so the next check is reached: no rule ticked, then
		// two rules with interval and times, then no file, then each bad file.
		assertError(dlg, "Choose at least one audit rule.");
		UI.run(() -> {
			tick(Nav.find(dlg, Table.class).get(0), "T6_F1");
			tick(Nav.find(dlg, Table.class).get(0), "T6_F2");
		});
		assertError(dlg, "Only one of the chosen rules may set an interval and times.");
		// Unticking T6_F2 leaves only T6_F1, so the rule checks pass and the missing file is
		// reported next.
		UI.run(() -> tick(Nav.find(dlg, Table.class).get(0), "T6_F2"));
		assertError(dlg, "Add at least one audit log file.");
		// NONE.log is never written, AUDIT_X.log names database otherdb and AUDIT_D.log is a
		// directory. Each is listed after the valid AUDIT_1.log, so only the bad entry can fail.
		String[][] cases = { { "NONE.log", "An audit log file does not exist." },
				{ "AUDIT_X.log", "The file is not an audit log file of this database." },
				{ "AUDIT_D.log", "An audit log file could not be read." } };
		for (String[] c : cases) {
			UI.run(() -> Nav.find(dlg, FileChooseComposite.class).get(0).setFileList(paths("AUDIT_1.log", c[0])));
			assertError(dlg, c[1]);
		}
	}

	@Test
	void logViewerOpensOnTheFilePageAndShowsTheRecordsOfItsCondition() throws Exception {
		// Expanding the log viewer node opens its dialog, which must start on the Files tab.
		Shell dlg = Nav.opening(() -> Nav.viewer().expandNode(Nav.connection().getChildren()[1], true));
		UI.run(() -> assertEquals("Files", Nav.find(dlg, TabFolder.class).get(0).getSelection()[0].getText()));
		Shell users = Nav.opening(() -> UI.press(UI.findButton(dlg, "Add...")));
		UI.run(() -> {
			tick(Nav.find(users, Table.class).get(0), "SYSSSO");
			UI.press(UI.findButton(users, "OK"));
		});
		Nav.pick(dir + "/AUDIT_2.log", () -> UI.press(UI.findButton(dlg, "Add File...")));
		UI.waitUntil("the picked file", () -> Nav.find(dlg, FileChooseComposite.class).get(0).getFileList()
				.equals(paths("AUDIT_2.log")));
		UI.run(() -> {
			UI.press(UI.findButton(dlg, "OK"));
			assertTrue(dlg.isDisposed());
		});
		// Only SYSSSO is ticked, and AUDIT_2.log holds three of its records.
		assertEquals("(3 records in all, 100 per page)|SYSSSO×3", browser());
	}

	private static void write(String name, String db, String... users) throws Exception {
		// The header holds a marker, the database name and a fixed number. Each record line is
		// tab-separated, with its index first and its user third. The seconds digit is the index,
		// so a call keeps a one-digit second only for up to ten users.
		List<String> lines = new ArrayList<>(List.of("AUDIT_LOG\t" + db + "\t1375601221"));
		for (int i = 0; i < users.length; i++)
			lines.add(String.join("\t", "" + i, "1", users[i], "-1", "", "127.0.0.1", "m", "-1", "", "-1", "", "201",
					"1", "CONNECT", "", "2024-03-01 09:00:0" + i, "NULL"));
		Files.write(dir.resolve(name), lines);
	}

	private static void rule(String name, String user, int interval, int times) {
		AuditRule rule = new AuditRule();
		rule.setName(name);
		rule.setUserStr(user);
		rule.setInterval(interval);
		rule.setTimes(times);
		ServiceLocator.getService(IAuditService.class).createAuditRule(rule);
	}

	private static AuditRulesNode rulesNode() {
		return (AuditRulesNode) Nav.connection().getChildren()[0];
	}

	private static IAction analysis(ITreeNode node) {
		return Arrays.stream(((NavigatorTreeNode) node).getSingleActions()).filter(AuditAnalysisAction.class::isInstance).findFirst().orElseThrow();
	}

	private static List<String> paths(String... names) {
		return Arrays.stream(names).map(n -> dir.resolve(n).toString()).toList();
	}

	/** Ticks (or unticks) the check box of the row whose column 1 is text. */
	private static void tick(Table table, String text) {
		// The Button children of the table are taken to be the check boxes in row order. The box
		// is toggled and a Selection event is sent so the dialog's listener sees the change.
		int row = Arrays.asList(table.getItems()).indexOf(
				Arrays.stream(table.getItems()).filter(i -> i.getText(1).equals(text)).findFirst().orElseThrow());
		Button box = (Button) Arrays.stream(table.getChildren()).filter(Button.class::isInstance).toList().get(row);
		box.setSelection(!box.getSelection());
		box.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The answerer presses OK on the error box. The message is checked only by prefix, and the
	 * analysis dialog must still be open afterwards.
	 */
	private static void assertError(Shell dlg, String message) {
		try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
			UI.run(() -> UI.press(UI.findButton(dlg, "OK")));
			String seen = answerer.seen().get(0).message();
			assertTrue(seen.startsWith(message), seen);
		}
		assertFalse(UI.sync(dlg::isDisposed));
	}

	/** Test thread: the record browser, once open: its info label and its rows' user names, counted. */
	private static String browser() {
		UI.waitUntil("the browser", () -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.getActiveEditor() instanceof AuditRecordBrowseEditor);
		return UI.sync(() -> {
			Composite content = ((AuditRecordBrowseEditor) PlatformUI.getWorkbench().getWorkbenchWindows()[0]
					.getActivePage().getActiveEditor()).getArForm().getContent();
			Table table = Nav.find(content, Table.class).get(0);
			// Builds a string from label 1 (the info text), the distinct user names of column 2
			// joined by commas, × and the row count, for example "(5 records in all, 100 per
			// page)|SYSSSO×5".
			List<String> users = Arrays.stream(table.getItems()).map(i -> i.getText(2)).distinct().toList();
			return Nav.find(content, Label.class).get(1).getText() + "|" + String.join(",", users) + "×"
					+ table.getItemCount();
		});
	}
}
