/*
 * Checks that the workbench opens on the Analyzer perspective and that the navigator tree shows a
 * single root with SYSAUDITOR as its first child; all widget reads run on the UI thread through
 * UI.sync, and the labels come back to the test thread for the last assertion.
 */
package com.norrolix.analyzer.view.navigator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.norrolix.analyzer.uitest.UI;

import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The program starts into the Analyzer perspective with the navigator's root and its SYSAUDITOR connection. */
class NavigatorUITest {

	@Test
	void startsWithTheRootNodeAndTheAuditorConnection() {
		List<String> labels = UI.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			assertEquals("com.norrolix.analyzer.perspective.AnalyzerPerspective", page.getPerspective().getId());
			AnalyzerNavigator nav = assertInstanceOf(AnalyzerNavigator.class, page.findView(AnalyzerNavigator.ID));
			TreeItem[] roots = nav.getCommonViewer().getTree().getItems();
			assertEquals(1, roots.length);
			// Expanding the root first makes the viewer create its child items, so getItem(0) has
			// something to read.
			nav.getCommonViewer().setExpandedState(roots[0].getData(), true);
			return List.of(roots[0].getText(), roots[0].getItem(0).getText());
		});
		assertEquals(List.of("Audit Servers", "SYSAUDITOR"), labels);
	}
}
