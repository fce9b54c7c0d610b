package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Stands for a submenu inside an array of actions: its text is the submenu's label.
 */
public class MenuAction extends Action {

	private final IAction[] actions;

	public MenuAction(String text, IAction[] actions) {
		super(text);
		this.actions = actions;
	}

	public IAction[] getActions() {
		return actions;
	}
}
