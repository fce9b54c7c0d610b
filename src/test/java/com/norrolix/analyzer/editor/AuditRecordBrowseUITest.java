/*
 * UI tests of the record browser over one 250-record log of database analyzer. Each test calls
 * open(), which runs the native analysis with an empty rule, opens the editor and keeps its form.
 * state() packs the page text, first sequence number, row count, info label and paging-item states
 * into one string that the assertions compare. Each test starts logged in with no editors open,
 * and the display-limit test restores the preference it changes.
 */
package com.norrolix.analyzer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.analyzer.preference.AnalyzerPreference;
import com.norrolix.analyzer.preference.PreferenceConstants;
import com.norrolix.analyzer.uitest.ModalDialogAnswerer;
import com.norrolix.analyzer.uitest.Nav;
import com.norrolix.analyzer.uitest.UI;
import com.norrolix.audit.AuditDll;
import com.norrolix.audit.AuditRule;
import com.norrolix.manager.editor.HomeEditorInput;
import com.norrolix.tool.WorkbenchManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The record browser over 250 analysed records: paging, search and reset, backup, export, the display limit. */
class AuditRecordBrowseUITest {
	/**
	 * Indexes of the first, previous, next and last items in the browser's tool bar, used by click
	 * and state.
	 */
	static final int FIRST = 0, PREV = 1, NEXT = 5, LAST = 6;
	static Path dir, log;
	AuditRecordBrowseForm form;

	@BeforeAll
	static void writeLog() throws Exception {
		dir = Files.createTempDirectory("t6browse");
		log = dir.resolve("AUDIT_1.log");
		List<String> lines = new ArrayList<>(List.of("AUDIT_LOG\tanalyzer\t1375601221"));
		// Record i has user SYSSSO when i is a multiple of 5 and SYSDBA otherwise. Its HR/SALES
		// field is HR when i is a multiple of 7. The field before UPDATE is i % 2.
		for (int i = 1; i <= 250; i++)
			lines.add(String.join("\t", "" + i, "1", i % 5 == 0 ? "SYSSSO" : "SYSDBA", "-1", "", "127.0.0.1", "m", "150",
					i % 7 == 0 ? "HR" : "SALES", "1201", "ORDERS", "303", "" + i % 2, "UPDATE", "",
					"2024-03-01 09:0" + i / 60 + ":" + (10 + i % 50), "NULL"));
		Files.write(log, lines);
	}

	@BeforeEach
	void loggedInWithoutEditors() {
		if (UI.sync(() -> Nav.connection().getSession() == null))
			Nav.loginAsAuditor();
		UI.run(() -> page().closeAllEditors(false));
	}

	@Test
	void pagesByToolItemsAndTypedNumberAndStillPagesAfterAnotherEditorCloses() {
		open();
		UI.run(() -> {
			// A state such as "1/3 1+100 (...) --++" reads: page 1 of 3, first sequence 1, 100
			// rows, then the info label, with first and previous disabled and next and last
			// enabled.
			page().closeEditor(page().openEditor(new HomeEditorInput(), "com.norrolix.manager.editor.HomeEditor"), false);
			assertEquals("1/3 1+100 (250 records in all, 100 per page) --++", state());
			click(NEXT);
			assertEquals("2/3 101+100 (250 records in all, 100 per page) ++++", state());
			click(LAST);
			// 250 records at 100 per page leave 50 on page 3, starting at sequence 201.
			assertEquals("3/3 201+50 (250 records in all, 100 per page) ++--", state());
			click(PREV);
			assertEquals("2/3 101+100 (250 records in all, 100 per page) ++++", state());
			click(FIRST);
			assertEquals("1/3 1+100 (250 records in all, 100 per page) --++", state());
			Text number = pageNumber();
			number.setText("3");
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			// Sending KeyUp with CR after typing a page number jumps straight to that page.
			number.notifyListeners(SWT.KeyUp, enter);
			assertEquals("3/3 201+50 (250 records in all, 100 per page) ++--", state());
		});
	}

	@Test
	void searchFindsTheMatchesOfEveryRawPageAndResetClearsIt() {
		open();
		UI.run(() -> {
			Composite editor = form.getContent().getParent();
			List<Text> texts = Nav.find(editor, Text.class);
			texts.get(0).setText("sso");
			texts.get(1).setText("sal");
			texts.get(2).setText("ord");
			Nav.find(editor, Combo.class).get(0).select(2);
			UI.press(UI.findButton(editor, "Search"));
			// SYSSSO needs a multiple of 5, "sal" excludes multiples of 7, and combo item 2 leaves
			// only even i, whose i % 2 field is 0. That leaves the multiples of 10 not divisible
			// by 7.
			List<Integer> matches = IntStream.rangeClosed(1, 250).filter(i -> i % 10 == 0 && i % 7 != 0).boxed().toList();
			// 22 is the 25 multiples of 10 up to 250 minus 70, 140 and 210; they fit on one page,
			// so all four paging items are disabled.
			assertEquals("1/1 10+22 (22 records in all, 100 per page) ----", state());
			assertEquals(matches.toString(), Arrays.stream(table().getItems()).map(i -> i.getText(0))
					.collect(Collectors.joining(", ", "[", "]")));

			// Reset must empty the three filters and bring back all 250 records with working
			// paging.
			UI.press(UI.findButton(editor, "Reset"));
			assertEquals("", texts.get(0).getText() + texts.get(1).getText() + texts.get(2).getText());
			assertEquals("1/3 1+100 (250 records in all, 100 per page) --++", state());
			click(NEXT);
			assertEquals("2/3 101+100 (250 records in all, 100 per page) ++++", state());
		});
	}

	@Test
	void backupIsRefusedForTheLogFolderAndDoneElsewhereAndExportWritesTheRows() throws Exception {
		open();
		Path target = Files.createTempDirectory("t6backup");
		// Choosing the log folder itself as the backup target must be refused; the answerer
		// presses OK on the refusal.
		try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
			Nav.pick(dir, this::backup);
			UI.waitUntil("the refusal", () -> !answerer.seen().isEmpty());
			assertEquals("The backup folder must not be the folder of the audit log files.", answerer.seen().get(0).message());
		}
		Nav.pick(target, this::backup);
		// Polls until the copy has the log's length before comparing lines, because the backup is
		// not finished when the pick returns.
		UI.waitUntil("the copy", () -> target.resolve("AUDIT_1.log").toFile().length() == log.toFile().length());
		assertEquals(Files.readAllLines(log), Files.readAllLines(target.resolve("AUDIT_1.log")));

		Path csv = target.resolve("rows.csv");
		Nav.pick(csv, () -> {
			// The menu first gets SWT.Show, as when a user opens it, and then the Export item gets
			// a Selection event.
			table().getMenu().notifyListeners(SWT.Show, new Event());
			Arrays.stream(table().getMenu().getItems()).filter(i -> i.getText().startsWith("&Export...")).findFirst()
					.orElseThrow().notifyListeners(SWT.Selection, new Event());
		});
		UI.waitUntil("the export", () -> Files.exists(csv));
		List<String> rows = Files.readAllLines(csv);
		assertEquals(101, rows.size());
		assertTrue(rows.get(1).startsWith("1,1,\"SYSDBA\",,\"\",\"127.0.0.1\""), rows.get(1));
		assertTrue(rows.get(100).startsWith("100,1,\"SYSSSO\""), rows.get(100));
	}

	@Test
	void withoutTheDisplayLimitANewBrowserShowsAllRecordsOnOnePage() {
		IPreferenceStore store = AnalyzerPreference.getPreferenceStore();
		// The old value is kept so that finally can restore it for the other tests.
		boolean limit = store.getBoolean(PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_DISPLAY_LIMIT);
		store.setValue(PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_DISPLAY_LIMIT, false);
		try {
			open();
			UI.run(() -> {
				// Without the limit the info label has no per-page part, all 250 rows are on page
				// 1 of 1, and the page field is disabled.
				assertEquals("1/1 1+250 (250 records in all) ----", state());
				assertFalse(pageNumber().isEnabled());
			});
		} finally {
			store.setValue(PreferenceConstants.PREFERENCE_ANALYZER_GENERAL_DISPLAY_LIMIT, limit);
		}
	}

	/** Setup as the log viewer does with no condition: analyses the log, then opens the browser on it. */
	private void open() {
		form = UI.sync(() -> {
			// Ends any earlier analysis before beginning a new one on the single log with one
			// empty rule; begin must return 0.
			AuditDll.dll_audit_ananyze_end();
			assertEquals(0, AuditDll.dll_audit_ananyze_begin("analyzer".getBytes(), 8, 1375601221,
					new String[] { log.toString() }, new AuditRule[] { new AuditRule() }, 1));
			AuditRecordBrowseEditorInput input = new AuditRecordBrowseEditorInput();
			input.setAuditRule(new AuditRule());
			input.setLogfilepathList(List.of(log.toString()));
			return ((AuditRecordBrowseEditor) WorkbenchManager.openEditor(input, AuditRecordBrowseEditor.ID, true))
					.getArForm();
		});
	}

	private void backup() {
		UI.press(UI.findButton(form.getContent().getParent(), "Backup..."));
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	private Table table() {
		return Nav.find(form.getContent(), Table.class).get(0);
	}

	private ToolBar toolBar() {
		return Nav.find(form.getContent(), ToolBar.class).get(0);
	}

	private Text pageNumber() {
		return Nav.find(toolBar(), Text.class).get(0);
	}

	/**
	 * Fails on a disabled item, because a real click would do nothing there, and otherwise sends
	 * Selection as a click would.
	 */
	private void click(int item) {
		ToolItem tool = toolBar().getItem(item);
		if (!tool.isEnabled())
			throw new AssertionError("tool item " + item + " is disabled");
		tool.notifyListeners(SWT.Selection, new Event());
	}

	/** "page/pages firstSeq+rows info" and whether first, previous, next, last are enabled. */
	private String state() {
		List<Label> labels = Nav.find(form.getContent(), Label.class);
		Table table = table();
		// For example, page text "2", label 0 "/3", first sequence 101, 100 rows and the info
		// label give "2/3 101+100 (...)"; an empty table shows "-" for the sequence.
		StringBuilder s = new StringBuilder(pageNumber().getText()
				+ labels.get(0).getText() + " " + (table.getItemCount() > 0 ? table.getItem(0).getText(0) : "-") + "+"
				+ table.getItemCount() + " " + labels.get(1).getText() + " ");
		// Appends + or - for each of first, previous, next and last, in that order.
		for (int i : new int[] { FIRST, PREV, NEXT, LAST })
			s.append(toolBar().getItem(i).isEnabled() ? '+' : '-');
		return s.toString();
	}

}
