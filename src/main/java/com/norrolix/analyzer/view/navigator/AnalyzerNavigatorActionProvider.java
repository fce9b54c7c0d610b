/*
 * Builds the analyzer navigator's context menu from the selected tree nodes: one selected node
 * supplies its own single-selection actions, while several nodes supply shared actions only when
 * they all have the same class and parent. The refresh action is registered under the workbench
 * refresh key, and before the action bars are filled the Open and delete global keys and the
 * delete action are removed. Menus nest by turning MenuAction entries into submenus recursively.
 */
package com.norrolix.analyzer.view.navigator;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.navigator.action.ResourceActionProvider;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;

public class AnalyzerNavigatorActionProvider extends ResourceActionProvider {

	private RefreshAction refreshAction;

	protected void buildActions() {
		this.refreshAction = new RefreshAction();
		this.actionRegistry.registerAction("org.eclipse.ui.file.refresh", this.refreshAction);
	}

	protected void declareGlobalActionKeys() {
		this.globalActionKeys.add("org.eclipse.ui.file.refresh");
	}

	public void fillActionBars(IActionBars actionBars) {
		this.globalActionKeys.remove("org.eclipse.ui.navigator.Open");
		this.globalActionKeys.remove("org.eclipse.ui.edit.delete");
		this.actionRegistry.removeAction("org.eclipse.ui.edit.delete");

		fillContextMenu(actionBars.getMenuManager());
		super.fillActionBars(actionBars);
	}

	public void fillContextMenu(IMenuManager menu) {
		// Cleared first so items from a previous selection do not pile up; an empty selection
		// leaves the menu empty.
		menu.removeAll();

		StructuredSelection selection = (StructuredSelection) getSelection();
		if (selection.size() == 1) {
			// A single selected element is cast to NavigatorTreeNode, so any other element type
			// throws ClassCastException.
			NavigatorTreeNode node = (NavigatorTreeNode) selection.getFirstElement();
			IAction[] actions = node.getSingleActions();
			addActions(menu, actions);
		}
		else if (selection.size() > 1) {
			IAction[] actions = getMultiSelectionActions(selection);
			addActions(menu, actions);
		}
	}

	private void addActions(IMenuManager menu, IAction[] actions) {
		// A null action array adds nothing; a MenuAction's children go into a new submenu labeled
		// with its text, recursing for deeper levels.
		if (actions != null)
			for (IAction action : actions)
				if (action instanceof SeparatorAction) {
					menu.add(((SeparatorAction) action).getSeparator());
				}
				else if (action instanceof MenuAction) {
					MenuManager subMenuManager = new MenuManager(action.getText());
					IAction[] subActions = ((MenuAction) action).getActions();
					addActions(subMenuManager, subActions);
					menu.add(subMenuManager);
				}
				else
					menu.add(action);
	}

	protected IAction[] getMultiSelectionActions(StructuredSelection selection) {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		Set<ITreeNode> parentNodes = new HashSet<ITreeNode>();

		Object[] nodes = selection.toArray();

		for (Object node : nodes) {
			classes.add(node.getClass());
			parentNodes.add(((ITreeNode) node).getParent());
		}

		// Example: two nodes of one class under one parent get the first node's getMultiActions if
		// it is an IActionFactory; nodes of two classes, or under two parents, get an empty array
		// and so an empty menu.
		return (classes.size() > 1) || (parentNodes.size() > 1) ? new Action[0]
				: (nodes[0] instanceof IActionFactory) ? ((IActionFactory) nodes[0]).getMultiActions() : new IAction[0];
	}
}
