/*
 * Gives a DatabaseObject its localized audit log viewer title as its name and adds nothing else.
 */
package com.norrolix.analyzer.model;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.DatabaseObject;

public class AuditLogViewer extends DatabaseObject {
	
	public AuditLogViewer() {
		setName(Messages.getMessage("Analyzer.AuditLogViewer.Title"));
	}

}
