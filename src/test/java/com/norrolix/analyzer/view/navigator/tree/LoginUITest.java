/*
 * Drives the login dialog through the Nav helpers and then checks the connection node's session,
 * children and actions. One test logs in as the auditor and disconnects; the other two submit
 * credentials the program refuses, let a ModalDialogAnswerer press OK on the resulting message
 * box, and compare its text.
 */
package com.norrolix.analyzer.view.navigator.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.analyzer.uitest.ModalDialogAnswerer;
import com.norrolix.analyzer.uitest.Nav;
import com.norrolix.analyzer.uitest.UI;
import com.norrolix.analyzer.view.navigator.tree.node.AnalyzerServerConnectionNode;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Logging in from the connection node: only the auditor gets in; disconnect empties the node. */
class LoginUITest {

	@Test
	void auditorLogsInSeesRulesAndLogViewerThenDisconnects() {
		AnalyzerServerConnectionNode conn = Nav.loginAsAuditor();
		List<String> children = UI.sync(() -> Arrays.stream(conn.getChildren()).map(ITreeNode::getText).toList());
		assertEquals(List.of("Audit Rules", "Audit Log Viewer"), children);
		UI.run(() -> {
			// These reads need the live session, so they must run before Nav.logout clears it.
			assertEquals(1, conn.getSession().getSessionMetaData().getUserType());
			assertEquals("analyzer", ((com.norrolix.manager.model.Database) conn.getSession().get("DATABASE")).getName());
			assertFalse(conn.getSingleActions()[0].isEnabled(), "Connect while connected");
		});

		Nav.logout();
		UI.run(() -> {
			assertNull(conn.getSession());
			assertNull(SessionContext.currentSession());
			assertEquals(0, conn.getChildren().length);
			assertFalse(Nav.viewer().getExpandedState(conn));
			assertTrue(conn.getSingleActions()[0].isEnabled(), "Connect after disconnect");
		});
	}

	@Test
	void aDbaIsWarnedAndRefused() {
		Shell login = Nav.openLogin();
		try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
			Nav.submitLogin(login, "SYSDBA", "SYSDBA");
			// The answerer records a dialog only on one of its 50 ms timer ticks, so the test
			// waits for the first entry before reading it.
			UI.waitUntil("the warning", () -> !answerer.seen().isEmpty());
			assertEquals("Only an auditor can log in to the audit analyzer.", answerer.seen().get(0).message());
		}
		UI.run(() -> {
			assertNull(Nav.connection().getSession());
			assertEquals(0, Nav.connection().getChildren().length);
		});
	}

	@Test
	void aWrongPasswordShowsTheErrorAndKeepsTheDialogOpen() {
		Shell login = Nav.openLogin();
		try (ModalDialogAnswerer answerer = ModalDialogAnswerer.pressing("OK")) {
			Nav.submitLogin(login, "SYSAUDITOR", "wrong");
			// Read without waiting: UI.run in submitLogin returns only after OK's listener
			// returns, which is after the answered error box has closed.
			assertTrue(answerer.seen().get(0).message().startsWith("Login failed"), answerer.seen().toString());
		}
		UI.run(() -> {
			// The refused attempt leaves the login dialog open; Cancel closes it here.
			assertFalse(login.isDisposed());
			UI.press(UI.findButton(login, "Cancel"));
			assertNull(Nav.connection().getSession());
		});
	}
}
