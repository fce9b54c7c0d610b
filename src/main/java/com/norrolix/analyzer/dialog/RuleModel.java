/*
 * Wraps an AuditRule with a selection flag for one rule table row. The flag starts false and
 * RuleCellEditorListener updates it from the row's checkbox.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.audit.AuditRule;

class RuleModel{
	private boolean select = false;
	
	private AuditRule rule = null;
	
	public RuleModel(AuditRule rule){
		this.rule = rule;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public AuditRule getRule() {
		return rule;
	}

	public void setRule(AuditRule rule) {
		this.rule = rule;
	}
}
