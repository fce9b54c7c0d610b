package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.action.Action;

/**
 * Base of the export actions: an action named "Export..."; subclasses write the data in run().
 */
public abstract class ExportAction extends Action {

	public ExportAction() {
		super(Messages.getMessage("tool.action.export_action.text"));
	}
}
