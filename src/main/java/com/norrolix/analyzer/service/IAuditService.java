/*
 * Declares the operations for reading, looking up and rewriting the stored set of audit rules,
 * each rule identified by its name.
 */
package com.norrolix.analyzer.service;

import com.norrolix.audit.AuditRule;

import java.util.List;

public interface IAuditService {
	
	public List<AuditRule> getAuditRules();
	
	public AuditRule getAuditRule(String name);
	
	public boolean existAuditRule(String name);
	
	public void saveAuditRules(List<AuditRule> ruleList);
	
	public void renameAuditRule(String orgName, String newName);
	
	public void createAuditRule(AuditRule rule);
	
	public void modifyAuditRule(AuditRule rule);
	
	public void dropAuditRule(AuditRule rule);
}
