/*
 * Exercises the audit-rule actions of the navigator under an auditor session. rules() logs in only
 * when no session is open, and seed() writes AuditRule fixtures straight through IAuditService
 * before refreshing the node. Each dialog is opened with Nav.opening, filled through widgets found
 * by position or label, and confirmed with OK; results are then checked both in the rules file,
 * parsed by inFile, and in the tree items that shown() reads. Message boxes raised along the way
 * are answered by a ModalDialogAnswerer and their texts compared in order.
 */
package com.norrolix.analyzer.view.navigator.tree.node;

import static org.junit.jupiter.api.Assertions.*;

import com.norrolix.analyzer.service.IAuditService;
import com.norrolix.analyzer.uitest.ModalDialogAnswerer;
import com.norrolix.analyzer.uitest.Nav;
import com.norrolix.analyzer.uitest.UI;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.Globals;

import java.io.File;
import java.util.*;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Audit rules from the navigator: create, modify, create errors, drop, properties, filter. */
class AuditRulesUITest {

	@Test
	void createsARuleWithUsersIpTimeRangeDdlAndAnObjectOperation() throws Exception {
		AuditRulesNode r = rules();
		// Nav.opening runs the action on a later UI turn; a UI.run call would block inside the
		// modal dialog's event loop until it closed and then time out.
		Shell d = Nav.opening(act(r, "New Audit Rule...")::run);
		// The fields of the first tab are addressed by index: name, interval and times, which come
		// back as interval=60 and times=3 in the saved rule.
		Composite g = UI.sync(() -> page(d, 0));
		UI.run(() -> {
			List<Text> t = Nav.find(g, Text.class);
			t.get(0).setText("t5new");
			t.get(1).setText("60");
			t.get(2).setText("3");
		});
		// Each Add... button opens its own modal sub-dialog, so it too is pressed through
		// Nav.opening; on the first page buttons 0, 1 and 2 lead to the users, IP and time-range
		// values seen in the file below.
		Shell u = Nav.opening(() -> UI.press(add(g, 0)));
		UI.run(() -> {
			// Ticking the first and third check boxes yields users=SYSAUDITOR|SYSSSO in the saved
			// rule.
			List<Button> c = Nav.find(u, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).toList();
			click(c.get(0));
			click(c.get(2));
			ok(u);
		});
		Shell ip = Nav.opening(() -> UI.press(add(g, 1)));
		UI.run(() -> {
			Nav.find(ip, Text.class).get(0).setText("10.1.2.3");
			ok(ip);
		});
		Shell td = Nav.opening(() -> UI.press(add(g, 2)));
		UI.run(() -> {
			List<DateTime> t = Nav.find(td, DateTime.class);
			// SWT DateTime months are zero-based, so month 0 is January; the four values are saved
			// as allow_dt=2024-01-01&08:00:00&2024-01-02&18:30:00.
			t.get(0).setDate(2024, 0, 1);
			t.get(1).setTime(8, 0, 0);
			t.get(2).setDate(2024, 0, 2);
			t.get(3).setTime(18, 30, 0);
			ok(td);
			click(check(page(d, 1), "CREATE TABLE"));
		});
		Shell dm = Nav.opening(() -> UI.press(add(page(d, 2), 0)));
		UI.run(() -> {
			Tree tree = Nav.find(dm, Tree.class).get(0);
			TreeItem s = item(tree.getItems(), "SALES");
			// The object tree is only searched for CUSTOMERS after an Expand event has been sent
			// for SALES.
			Event e = new Event();
			e.item = s;
			tree.notifyListeners(SWT.Expand, e);
			TreeItem t = item(s.getItems(), "CUSTOMERS");
			tree.setSelection(t);
			// Tree.setSelection fires no Selection event, so the event is sent by hand with its
			// item set.
			e = new Event();
			e.item = t;
			tree.notifyListeners(SWT.Selection, e);
			click(check(dm, "INSERT"));
			ok(dm);
		});
		UI.run(() -> { // the Add button's listener takes the object once the DML dialog has closed
			ok(d);
			assertTrue(d.isDisposed());
		});
		// inFile sorts the child elements by tag name, so the expected map is in alphabetical key
		// order.
		assertEquals("{allow_dt=2024-01-01&08:00:00&2024-01-02&18:30:00, allow_ip=10.1.2.3, dttype=0, interval=60, iptype=0,"
				+ " operations=&&1-ALL|SALES&CUSTOMERS&302-ALL, times=3, users=SYSAUDITOR|SYSSSO, usertype=0}", inFile("t5new"));
		UI.run(() -> {
			// After OK, the navigator selects the new rule node under the same Audit Rules node.
			ITreeNode n = Nav.viewer().getSelectionNodes()[0];
			assertInstanceOf(AuditRuleNode.class, n);
			assertEquals("t5new", n.getText());
			assertSame(r, n.getParent());
			assertTrue(shown(r).contains("t5new"));
		});
	}

	@Test
	void modifyOpensFilledFromTheRuleSavesTheChangeAndShowsItOnReopening() throws Exception {
		// The rule is seeded through the service, so the dialog must load every value from
		// storage.
		AuditRule a = rule("t5mod", "SYSDBA", "1.2.3.4", "2024-01-01&00:00:00&2024-01-01&12:00:00",
				"&&2-FAIL|HR&EMPLOYEES&303-SUCCESSFUL");
		a.setInterval(10);
		a.setTimes(2);
		a.setUserType(1);
		AuditRuleNode n = node(seed(a), "t5mod");
		Shell d = Nav.opening(act(n, "Modify Audit Rule...")::run);
		// One row of the time-range table as form renders it: each cell followed by a space, then
		// the '|' that closes the control.
		String dt = "|Allow|\"2024-01-01\" \"00:00:00\" \"2024-01-01\" \"12:00:00\" |";
		UI.run(() -> {
			assertEquals("t5mod|10|2|Forbid|SYSDBA |Allow|1.2.3.4 " + dt, form(page(d, 0)));
			// When modifying, the name field is read-only.
			assertFalse(Nav.find(d, Text.class).get(0).getEditable());
			assertEquals("ALTER TABLE|FAIL|", form(page(d, 1)));
			assertEquals("HR EMPLOYEES 303-SUCCESSFUL |", form(page(d, 2)));
			// Changing times from 2 to 5 and selecting the second item of the second combo shows
			// up as times=5 and iptype=1 in the file, and as Forbid for the IP list on reopening.
			Nav.find(d, Text.class).get(2).setText("5");
			Nav.find(d, Combo.class).get(1).select(1);
			ok(d);
			assertTrue(d.isDisposed());
		});
		assertEquals("{allow_dt=2024-01-01&00:00:00&2024-01-01&12:00:00, allow_ip=1.2.3.4, dttype=0, interval=10, iptype=1,"
				+ " operations=&&2-FAIL|HR&EMPLOYEES&303-SUCCESSFUL, times=5, users=SYSDBA, usertype=1}", inFile("t5mod"));
		Shell again = Nav.opening(act(n, "Modify Audit Rule...")::run);
		UI.run(() -> {
			assertEquals("t5mod|10|5|Forbid|SYSDBA |Forbid|1.2.3.4 " + dt, form(page(again, 0)));
			UI.press(UI.findButton(again, "Cancel"));
		});
	}

	@Test
	void createKeepsTheDialogOpenOnEmptyOrTakenNameAndOnIntervalWithoutTimes() throws Exception {
		// The seeded rule t5taken makes the second attempt a name clash.
		AuditRulesNode r = seed(rule("t5taken", "", "", "", ""));
		Shell d = Nav.opening(act(r, "New Audit Rule...")::run);
		try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
			// Three attempts in one open dialog: a blank name, the taken name, then a free name
			// with interval 30 and no times. Interval 0 keeps the first two from reaching the
			// interval check; each attempt raises one message box and leaves the dialog open.
			for (String name : new String[] { "  ", "t5taken", "t5late" })
				UI.run(() -> {
					List<Text> t = Nav.find(d, Text.class);
					t.get(0).setText(name);
					t.get(1).setText("t5late".equals(name) ? "30" : "0");
					ok(d);
					assertFalse(d.isDisposed());
				});
			assertEquals(List.of("The rule name must not be empty.", "An audit rule with this name already exists.",
					"Interval and times must be set together."), answerer.seen().stream().map(s -> s.message()).toList());
		}
		// The third attempt was refused, so nothing was saved: inFile gives "null" when no
		// audit_rule element has that name.
		assertEquals("null", inFile("t5late"));
		UI.run(() -> UI.press(UI.findButton(d, "Cancel")));
	}

	@Test
	void dropRemovesTheSelectedRulesOnceConfirmedAndNoticesAnEmptySelection() throws Exception {
		AuditRulesNode r = seed(rule("t5d1", "", "", "", ""), rule("t5d2", "", "", "", ""), rule("t5keep", "", "", "", ""));
		// The navigator is activated and two of the three seeded rules are selected before the
		// drop action is fetched from one of their nodes.
		IAction drop = UI.sync(() -> {
			Nav.navigator().getSite().getPage().activate(Nav.navigator());
			Nav.viewer().setSelection(new StructuredSelection(new Object[] { node(r, "t5d1"), node(r, "t5d2") }));
			return node(r, "t5d1").getMultiActions()[0];
		});
		try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
			// The first run asks for confirmation, answered with OK; the second, on an empty
			// selection, only reports that nothing is selected.
			UI.run(drop::run);
			UI.run(() -> Nav.viewer().setSelection(StructuredSelection.EMPTY));
			UI.run(drop::run);
			assertEquals(List.of("Drop the selected audit rules?", "Nothing is selected to drop."),
					answerer.seen().stream().map(s -> s.message()).toList());
		}
		assertEquals("null null", inFile("t5d1") + " " + inFile("t5d2"));
		assertNotEquals("null", inFile("t5keep"));
		UI.run(() -> assertEquals(List.of(false, false, true),
				List.of(shown(r).contains("t5d1"), shown(r).contains("t5d2"), shown(r).contains("t5keep"))));
	}

	@Test
	void doubleClickOnARuleShowsItsProperties() {
		AuditRule a = rule("t5prop", "", "1.2.3.4|5.6.7.8", "", "&&1-ALL");
		a.setUserType(1);
		a.setDtType(1);
		a.setInterval(7);
		AuditRuleNode n = node(seed(a), "t5prop");
		// Expanding the rule node opens its properties dialog; going through Nav.opening keeps
		// this thread free while that modal dialog runs.
		Shell p = Nav.opening(() -> Nav.viewer().expandNode(n, true));
		UI.run(() -> {
			assertEquals("Properties of Audit Rule \"t5prop\"", p.getText());
			StringBuilder b = new StringBuilder();
			// Each row becomes column 0, '=', column 1 and "; ", so an empty value gives "Time
			// ranges(Forbid)=; ".
			for (TableItem i : Nav.find(p, Table.class).get(0).getItems())
				b.append(i.getText(0)).append('=').append(i.getText(1)).append("; ");
			assertEquals("Name=t5prop; Users(Forbid)=All users; Interval=7; Times=0; IP(Allow)=1.2.3.4|5.6.7.8; "
					+ "Time ranges(Forbid)=; Operations=&&1-ALL; ", b.toString());
			UI.press(UI.findButton(p, "Close"));
		});
	}

	@Test
	void filterHidesRulesWithoutTheTextUntilRemoved() {
		AuditRulesNode r = seed(rule("t5fx1", "", "", "", ""), rule("t5fy1", "", "", "", ""));
		// Before any filter is set, Remove Filter is disabled.
		assertFalse(act(r, "Remove Filter").isEnabled());
		Shell in = Nav.opening(act(r, "Filter...")::run);
		UI.run(() -> {
			// The text is padded and upper-case, yet t5fx1 stays and t5fy1 is hidden, so matching
			// trims and ignores case.
			Nav.find(in, Text.class).get(0).setText(" 5FX ");
			ok(in);
		});
		UI.run(() -> assertEquals(List.of("t5fx1"), shown(r)));
		IAction remove = act(r, "Remove Filter");
		assertTrue(remove.isEnabled());
		UI.run(() -> {
			remove.run();
			assertTrue(shown(r).containsAll(List.of("t5fx1", "t5fy1")), shown(r).toString());
		});
	}

	// ---- helpers (UI thread unless said) ----

	/** Test thread: the Audit Rules node of the logged-in auditor, shown open. */
	static AuditRulesNode rules() {
		// Logs in only when no session is open, so tests can share one login.
		if (UI.sync(() -> Nav.connection().getSession()) == null)
			Nav.loginAsAuditor();
		return UI.sync(() -> {
			// Audit Rules is the first child of the connection; expanding both creates the tree
			// items that shown() reads.
			AuditRulesNode r = (AuditRulesNode) Nav.connection().getChildren()[0];
			Nav.viewer().setExpandedState(Nav.connection(), true);
			Nav.viewer().setExpandedState(r, true);
			return r;
		});
	}

	static AuditRule rule(String name, String users, String ip, String dt, String ops) {
		AuditRule a = new AuditRule();
		a.setName(name);
		a.setUserStr(users);
		a.setAllowIpStr(ip);
		a.setAllowDtStr(dt);
		a.setOptStr(ops);
		return a;
	}

	/** Test thread, setup: writes rules through the service and shows the node anew. */
	static AuditRulesNode seed(AuditRule... rs) {
		AuditRulesNode r = rules();
		UI.run(() -> {
			for (AuditRule a : rs)
				ServiceLocator.getService(IAuditService.class).createAuditRule(a);
			r.refresh();
		});
		return r;
	}

	/**
	 * Takes the first child with that label; orElseThrow fails the test when the rule is absent.
	 */
	static AuditRuleNode node(AuditRulesNode r, String name) {
		return UI.sync(() -> (AuditRuleNode) Arrays.stream(r.getChildren()).filter(c -> name.equals(c.getText()))
				.findFirst().orElseThrow());
	}

	static List<String> shown(AuditRulesNode r) {
		// Reads the items under the node's tree item, so it reflects what the tree displays, after
		// any filter, and not the node's children.
		return Arrays.stream(((TreeItem) Nav.viewer().testFindItem(r)).getItems()).map(TreeItem::getText).toList();
	}

	/** Test thread: the node's single action with that text. */
	static IAction act(NavigatorTreeNode n, String text) {
		return UI.sync(() -> Arrays.stream(n.getSingleActions()).filter(a -> text.equals(a.getText())).findFirst().orElseThrow());
	}

	/** Test thread: the rule as the rules file holds it (child elements, sorted), or "null". */
	static String inFile(String name) throws Exception {
		// The rules file is parsed again on every call, so the result reflects what the program
		// has saved so far.
		NodeList rs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(Globals.AUDIT_RULE_FILE_PATH))
				.getElementsByTagName("audit_rule");
		for (int i = 0; i < rs.getLength(); i++) {
			Element e = (Element) rs.item(i);
			// A TreeMap keeps the tags sorted, which makes the result independent of element order
			// in the file.
			Map<String, String> f = new TreeMap<>();
			for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					f.put(c.getNodeName(), c.getTextContent());
			// Returns on the first audit_rule whose name attribute matches.
			if (name.equals(e.getAttribute("name")))
				return f.toString();
		}
		return "null";
	}

	static Composite page(Shell s, int i) {
		// The control of tab i in the dialog's first TabFolder.
		return (Composite) Nav.find(s, TabFolder.class).get(0).getItem(i).getControl();
	}

	/** The i-th "Add..." button of the page. */
	static Button add(Composite page, int i) {
		// get(i) throws when the page has fewer Add... buttons, failing the test.
		return Nav.find(page, Button.class).stream().filter(b -> "Add...".equals(b.getText())).toList().get(i);
	}

	static Button check(Composite c, String text) {
		return Nav.find(c, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0 && text.equals(b.getText()))
				.findFirst().orElseThrow();
	}

	static void click(Button b) {
		// setSelection alone fires no Selection event, so the listeners are notified by hand;
		// unlike UI.press, this does not check that the box is enabled.
		b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	static void ok(Shell s) {
		UI.press(UI.findButton(s, "OK"));
	}

	static TreeItem item(TreeItem[] items, String text) {
		return Arrays.stream(items).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	/** Texts, enabled combos, table rows and ticked check boxes of a page, in widget order. */
	static String form(Composite c) {
		// Each matched control is followed by '|' and unmatched ones are skipped by continue, so
		// an empty text still adds a bare '|'.
		StringBuilder b = new StringBuilder();
		for (Control x : Nav.find(c, Control.class)) {
			// Text widgets whose parent is a Table are cell editors and are left out.
			if (x instanceof Text t && !(t.getParent() instanceof Table)) // not a cell editor
				b.append(t.getText());
			else if (x instanceof Combo k && k.isEnabled())
				b.append(k.getText());
			else if (x instanceof Table t)
				for (TableItem i : t.getItems())
					for (int j = 0; j < t.getColumnCount(); j++)
						b.append(i.getText(j)).append(' ');
			else if (x instanceof Button k && (k.getStyle() & SWT.CHECK) != 0 && k.getSelection())
				b.append(k.getText());
			else
				continue;
			b.append('|');
		}
		return b.toString();
	}
}
