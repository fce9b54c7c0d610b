/*
 * Gives a DatabaseObject its localized audit rules text as its name and adds nothing else.
 */
package com.norrolix.analyzer.model;

import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.DatabaseObject;

public class AuditRules extends DatabaseObject {
	
	public AuditRules() {
		setName(Messages.getMessage("Analyzer.AuditRules.Text"));
	}

}
