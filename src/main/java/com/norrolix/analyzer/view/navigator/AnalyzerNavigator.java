/*
 * A navigator view for the analyzer whose tree root and expand and selection state outlast the
 * view itself, held in static Globals maps under the key com.norrolix.analyzer. When the parent
 * composite is disposed, the listener added in createPartControl stores the expanded and selected
 * elements and sets the restore counter to 0. A later addPropertyListener call, while the view is
 * registered, sees 0, sets the counter to 1 and reapplies the saved state once. The root node is
 * created once and reused from Globals.rootNodeMap.
 */
package com.norrolix.analyzer.view.navigator;

import com.norrolix.analyzer.view.navigator.tree.AnalyzerNavigatorTreeViewer;
import com.norrolix.analyzer.view.navigator.tree.node.AnalyzerServerConnectionsNode;
import com.norrolix.common.gui.navigator.ResourceNavigator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.navigator.CommonViewer;

public class AnalyzerNavigator extends ResourceNavigator {

	public static final String ID = "com.norrolix.analyzer.view.navigator.AnalyzerNavigator"; //$NON-NLS-1$

	@Override
	protected ITreeNode getRoot() {
		// Same key as every Globals map in this class; the root is built on the first call and
		// shared by later view instances.
		String space = "com.norrolix.analyzer";
		if (Globals.rootNodeMap.get(space) == null)
			Globals.rootNodeMap.put(space, new AnalyzerServerConnectionsNode(null, null));
		return (ITreeNode) Globals.rootNodeMap.get(space);
	}

	@Override
	public void addPropertyListener(IPropertyListener l) {
		AnalyzerNavigator view = (AnalyzerNavigator) WorkbenchManager.getView(ID);

		// Restore needs both a registered view and a stored counter; setting it to 1 before
		// restoring makes later calls skip the restore until the next dispose puts 0 back.
		if (view != null && Globals.restoreCountMap.get("com.norrolix.analyzer") != null) {
			if (((Integer) Globals.restoreCountMap.get("com.norrolix.analyzer")).intValue() == 0) {
				Globals.restoreCountMap.put("com.norrolix.analyzer", 1);
				restoreState();
			}
		}
		super.addPropertyListener(l);
	}

	@Override
	protected CommonViewer createCommonViewerObject(Composite aParent) {
		return new AnalyzerNavigatorTreeViewer(getViewSite().getId(), aParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	@Override
	public void createPartControl(Composite aParent) {
		super.createPartControl(aParent);

		NavigatorTreeViewer commonViewer = (NavigatorTreeViewer) getCommonViewer();
		commonViewer.startStatusListener();
		WorkbenchManager.setHelp(commonViewer.getTree(), "com.norrolix.analyzer.AnalyzerNavigator");

		aParent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				Globals.restoreCountMap.put("com.norrolix.analyzer", 0);

				// Guarded because the viewer may already be gone at dispose time; the element
				// objects themselves are stored and later fed back by restoreState.
				if (AnalyzerNavigator.this.getCommonViewer() != null) {
					Globals.expandElementsMap.put("com.norrolix.analyzer",
							AnalyzerNavigator.this.getCommonViewer().getExpandedElements());

					Globals.selectElementsMap.put("com.norrolix.analyzer",
							((IStructuredSelection) AnalyzerNavigator.this.getCommonViewer().getSelection()).toArray());
				}
			}
		});
	}

	private void restoreState() {
		if (Globals.expandElementsMap.get("com.norrolix.analyzer") != null) {
			getCommonViewer().setExpandedElements((Object[]) Globals.expandElementsMap.get("com.norrolix.analyzer"));
		}

		if (Globals.selectElementsMap.get("com.norrolix.analyzer") != null)
			getCommonViewer().setSelection(new StructuredSelection((Object[]) Globals.selectElementsMap.get("com.norrolix.analyzer")));
	}
}
