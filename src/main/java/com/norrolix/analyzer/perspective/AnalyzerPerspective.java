package com.norrolix.analyzer.perspective;

import com.norrolix.analyzer.view.navigator.AnalyzerNavigator;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Analyzer perspective: the navigator on the left of the editor area.
 */
public class AnalyzerPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		layout.addView(AnalyzerNavigator.ID, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
	}
}
