package com.norrolix.tool.action;

import org.eclipse.jface.action.Action;

/**
 * Base of the plain menu actions: an action with a text; subclasses implement run().
 */
public abstract class ActionBase extends Action {

	public ActionBase(String text) {
		super(text);
	}
}
