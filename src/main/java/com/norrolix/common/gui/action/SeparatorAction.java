package com.norrolix.common.gui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;

/**
 * Stands for a separator inside an array of actions; menus show it as a line.
 */
public class SeparatorAction extends Action {

	public IContributionItem getSeparator() {
		return new Separator();
	}
}
