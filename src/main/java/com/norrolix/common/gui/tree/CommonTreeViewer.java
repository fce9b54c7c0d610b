package com.norrolix.common.gui.tree;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeProvider;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree viewer over ITreeNode: shows the children of the root set by setRoot, loads a node's
 * children when it is expanded, and (unless showPopupMenu says no) gives a selected IActionFactory
 * node's actions as context menu.
 */
public class CommonTreeViewer extends TreeViewer {

	public CommonTreeViewer(Composite parent, int style) {
		super(parent, style);
		NavigatorTreeProvider provider = new NavigatorTreeProvider();
		setContentProvider(provider);
		setLabelProvider(provider);
		if (showPopupMenu()) {
			MenuManager menuManager = new MenuManager();
			menuManager.setRemoveAllWhenShown(true);
			menuManager.addMenuListener(menu -> {
				if (getSelectionNode() instanceof IActionFactory)
					for (IAction action : ((IActionFactory) getSelectionNode()).getSingleActions())
						menu.add(action instanceof SeparatorAction ? ((SeparatorAction) action).getSeparator()
								: new ActionContributionItem(action));
			});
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
}
