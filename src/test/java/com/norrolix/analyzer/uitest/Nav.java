package com.norrolix.analyzer.uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.analyzer.view.navigator.AnalyzerNavigator;
import com.norrolix.analyzer.view.navigator.tree.node.AnalyzerServerConnectionNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** The program's navigator, its connection node and its dialogs, as a user reaches them. UI thread unless said. */
public final class Nav {

	private Nav() {
	}

	public static AnalyzerNavigator navigator() {
		return (AnalyzerNavigator) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
				.findView(AnalyzerNavigator.ID);
	}

	public static NavigatorTreeViewer viewer() {
		return (NavigatorTreeViewer) navigator().getCommonViewer();
	}

	public static AnalyzerServerConnectionNode connection() {
		ITreeNode root = ((ITreeNode) viewer().getInput()).getChildren()[0];
		return (AnalyzerServerConnectionNode) root.getChildren()[0];
	}

	/** Test thread: runs action on a later turn of the UI thread and returns the first new shell it shows. */
	public static Shell opening(Runnable action) {
		Set<Shell> before = UI.sync(() -> Set.of(UI.display().getShells()));
		UI.display().asyncExec(action);
		Shell[] found = new Shell[1];
		UI.waitUntil("a new dialog", () -> {
			for (Shell shell : UI.display().getShells())
				if (!before.contains(shell) && shell.isVisible())
					found[0] = shell;
			return found[0] != null;
		});
		return found[0];
	}

	/** The controls of a type under root, depth-first. */
	public static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}

	/** Test thread: opens the login dialog with the connection's Connect action. */
	public static Shell openLogin() {
		logout();
		return opening(() -> connection().getSingleActions()[0].run());
	}

	/** Test thread: fills the login dialog's user and password and presses OK. */
	public static void submitLogin(Shell login, String user, String password) {
		UI.run(() -> {
			List<Text> texts = find(login, Text.class);
			texts.get(2).setText(user);
			texts.get(3).setText(password);
			UI.press(UI.findButton(login, "OK"));
		});
	}

	/** Test thread: logs in as the auditor of the local server stand-in. */
	public static AnalyzerServerConnectionNode loginAsAuditor() {
		submitLogin(openLogin(), "SYSAUDITOR", "SYSAUDITOR");
		UI.waitUntil("the auditor's session", () -> connection().getSession() != null);
		return UI.sync(Nav::connection);
	}

	/** Test thread: Disconnect, when connected. */
	public static void logout() {
		UI.run(() -> {
			if (connection().getSession() != null)
				connection().getSingleActions()[1].run();
		});
	}

	/**
	 * Test thread: runs opening, which shows a native (GTK) file dialog, and answers it as a user
	 * pasting the path into it (typed paths get garbled by GTK's completion).
	 */
	public static void pick(Object path, Runnable opening) throws Exception {
		UI.run(() -> new Clipboard(UI.display()).setContents(new Object[] { path.toString() },
				new Transfer[] { TextTransfer.getInstance() }));
		UI.display().asyncExec(opening);
		assertEquals(0, new ProcessBuilder("sh", "-c", "sleep 3; xdotool key alt+Home sleep .3 key ctrl+l sleep .3"
				+ " key ctrl+a key ctrl+v sleep .5 key Return").inheritIO().start().waitFor());
	}
}
