package com.norrolix.common.gui.tree;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree viewer over ITreeNode: shows the children of the root set by setRoot, loads a node's
 * children when it is expanded, labels a node with its text and its collapse or expand image, and
 * (unless showPopupMenu says no) gives a selected IActionFactory node's actions as context menu.
 */
public class CommonTreeViewer extends TreeViewer {

	public CommonTreeViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider(new NodeContentProvider());
		setLabelProvider(new NodeLabelProvider());
		// The image depends on the expanded state, which changes after these events.
		addTreeListener(new ITreeViewerListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				updateLater(event.getElement());
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				updateLater(event.getElement());
			}
		});
		if (showPopupMenu()) {
			MenuManager menuManager = new MenuManager();
			menuManager.setRemoveAllWhenShown(true);
			menuManager.addMenuListener(this::fillPopupMenu);
			getTree().setMenu(menuManager.createContextMenu(getTree()));
		}
	}

	/** Whether the tree has a context menu of the selected node's actions; asked once, by the constructor. */
	protected boolean showPopupMenu() {
		return true;
	}

	/** Shows the root's children as the top-level nodes. */
	public void setRoot(ITreeNode root) {
		setInput(root);
	}

	/** The first selected node, or null. */
	public ITreeNode getSelectionNode() {
		Object element = getStructuredSelection().getFirstElement();
		return element instanceof ITreeNode ? (ITreeNode) element : null;
	}

	private void updateLater(Object element) {
		getControl().getDisplay().asyncExec(() -> {
			if (!getControl().isDisposed()) {
				update(element, null);
			}
		});
	}

	private void fillPopupMenu(IMenuManager menu) {
		if (getStructuredSelection().size() == 1 && getSelectionNode() instanceof IActionFactory) {
			addActions(menu, ((IActionFactory) getSelectionNode()).getSingleActions());
		}
	}

	private void addActions(IMenuManager menu, IAction[] actions) {
		if (actions == null) {
			return;
		}
		for (IAction action : actions) {
			if (action instanceof SeparatorAction) {
				menu.add(((SeparatorAction) action).getSeparator());
			} else if (action instanceof MenuAction) {
				MenuManager subMenu = new MenuManager(action.getText());
				addActions(subMenu, ((MenuAction) action).getActions());
				menu.add(subMenu);
			} else {
				menu.add(action);
			}
		}
	}

	private static class NodeContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object input) {
			return ((ITreeNode) input).getChildren();
		}

		@Override
		public Object[] getChildren(Object element) {
			return ((ITreeNode) element).getChildren();
		}

		@Override
		public Object getParent(Object element) {
			return ((ITreeNode) element).getParent();
		}

		@Override
		public boolean hasChildren(Object element) {
			return ((ITreeNode) element).hasChildren();
		}
	}

	private class NodeLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			String text = ((ITreeNode) element).getText();
			return text == null ? "" : text;
		}

		@Override
		public Image getImage(Object element) {
			ITreeNode node = (ITreeNode) element;
			String key = getExpandedState(node) ? node.getExpandImage() : node.getCollapseImage();
			return key == null ? null : ImageFactory.getImage(key);
		}
	}
}
