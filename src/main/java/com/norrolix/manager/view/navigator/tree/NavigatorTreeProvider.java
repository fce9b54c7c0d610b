/*
 * Feeds the navigator trees from ITreeNode objects: the viewer input supplies the top-level nodes,
 * and every later question about an element (its children, parent, arrow, label and icon) is
 * passed to the element itself, cast to ITreeNode.
 */
package com.norrolix.manager.view.navigator.tree;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Content and labels of the navigators (registered in plugin.xml): every node gives its children,
 * text and image.
 */
public class NavigatorTreeProvider extends LabelProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object input) {
		// An input that is not an ITreeNode gives an empty tree rather than a failed cast.
		return input instanceof ITreeNode ? ((ITreeNode) input).getChildren() : new Object[0];
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((ITreeNode) parentElement).getChildren();
	}

	@Override
	public Object getParent(Object element) {
		return ((ITreeNode) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((ITreeNode) element).hasChildren();
	}

	@Override
	public String getText(Object element) {
		return ((ITreeNode) element).getText();
	}

	@Override
	public Image getImage(Object element) {
		return ImageFactory.getImage(((ITreeNode) element).getCollapseImage());
	}
}
