package com.norrolix.common.gui.tree;

import org.eclipse.jface.action.IAction;

/**
 * A tree node that offers context-menu actions: for itself alone, and for a selection of several
 * like nodes.
 */
public interface IActionFactory {

	public IAction[] getSingleActions();

	public IAction[] getMultiActions();
}
