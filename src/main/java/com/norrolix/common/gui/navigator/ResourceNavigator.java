package com.norrolix.common.gui.navigator;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * A navigator view over a tree of ITreeNodes: the root node is shown at the top, and a node
 * expands or acts on double-click as its NavigatorTreeViewer allows.
 */
public abstract class ResourceNavigator extends CommonNavigator {

	/** The top node of the view. */
	protected abstract ITreeNode getRoot();

	/** The viewer's input: a node holding the root, so that the root itself is shown. */
	@Override
	protected Object getInitialInput() {
		NavigatorTreeNode input = new NavigatorTreeNode(null, null);
		input.addChild(getRoot());
		return input;
	}

	@Override
	protected void handleDoubleClick(DoubleClickEvent anEvent) {
		Object element = ((IStructuredSelection) anEvent.getSelection()).getFirstElement();
		if (element instanceof ITreeNode)
			((NavigatorTreeViewer) getCommonViewer()).expandNode(element, true);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == Viewer.class)
			return adapter.cast(getCommonViewer());
		return super.getAdapter(adapter);
	}
}
