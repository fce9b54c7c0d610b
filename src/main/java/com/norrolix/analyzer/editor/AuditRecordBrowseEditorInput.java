/*
 * Carries the audit rule and log file paths into AuditRecordBrowseEditor, which reads them back
 * and replaces the file list after a new analysis. equals makes any two inputs equal, so the
 * workbench treats every such input as the same editor input. exists is false and no persistable
 * element is given, so the input is not saved for later sessions.
 */
package com.norrolix.analyzer.editor;

import com.norrolix.audit.AuditRule;
import com.norrolix.common.i18n.Messages;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class AuditRecordBrowseEditorInput implements IEditorInput {
	
	public AuditRule auditRule;
	
	public List<String> logfilepathList;

	public AuditRule getAuditRule() {
		return auditRule;
	}

	public void setAuditRule(AuditRule auditRule) {
		this.auditRule = auditRule;
	}

	public List<String> getLogfilepathList() {
		return logfilepathList;
	}

	public void setLogfilepathList(List<String> logfilepathList) {
		this.logfilepathList = logfilepathList;
	}


	public String getName() {
        return Messages.getMessage("analyzer.editor.audit_record_browse_editor_input.name");
	}

	
	/**
	 * Equal to any instance of this class, whatever rule or files it holds, e.g. two inputs for
	 * different rules.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof AuditRecordBrowseEditorInput)
		  		return true;
		return false;
	}

	/** The same for every input, as equals holds for every two. */
	public int hashCode() {
		return AuditRecordBrowseEditorInput.class.hashCode();
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

}
