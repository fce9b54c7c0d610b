/*
 * Shows a read-only property view of one AuditRule as seven label, value and description rows,
 * with the rule image and a title built from the rule name. The DDL page is turned off and no
 * DatabaseObject is supplied. The user string is copied from the rule when the dialog is built,
 * while every other value is read from the rule each time getProperty runs.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.audit.AuditRule;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.BasePropertyDialog;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.graphics.Image;

public class AuditRulePropertyDialog extends BasePropertyDialog {

	private AuditRule	auditRule;
	private String		auditRuleDDL;
	private String		userStr	= null;

	@Override
	public DatabaseObject getDatabaseObject() {
		return null;
	}

	/**
	 * The rule must be non-null, since getUserStr is called on it at once.
	 */
	public AuditRulePropertyDialog(AuditRule auditRule) {
		this.auditRule = auditRule;
		this.userStr = auditRule.getUserStr();
	}

	@Override
	protected boolean showDDLPage() {
		return false;
	}

	@Override
	protected String getTitle() {
		// The rule name goes through SQLUtil.processDoubleQuoteOfName and is then wrapped in
		// double quotes before it is put into the localized title pattern.
		return Messages.getMessage("Analyzer.AuditRulePropertyDialog.Title",
				        new Object[] { "\"" + SQLUtil.processDoubleQuoteOfName(auditRule.getName()) + "\"" });
	}

	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.AUDIT_RULE);
	}

	@Override
	protected String getDDL() {
		return auditRuleDDL;
	}

	@Override
	protected SQLRow[] getProperty() {
		// Each row has three cells: column 0 holds the label, column 1 the rule value and column 2
		// a localized description. The rows cover name, users, interval, times, IP, Dt and
		// operation strings, in that order.
		SQLRow[] rows = new SQLRow[7];

		for (int i = 0; i < rows.length; i++) {
			rows[i] = new SQLRow(3);
		}

		// 名称指派.
		rows[0].setValue(0, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row1Column1"));
		rows[0].setValue(1, auditRule.getName());
		rows[0].setValue(2, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row1Column3"));

		// The label gets an Allow suffix when getUserType is 0 and a Forbid suffix for any other
		// value; the IP and Dt rows below follow the same rule with getIpType and getDtType.
		rows[1].setValue(0, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row2Column1") + "("
				        + (auditRule.getUserType() == 0 ? Messages.getMessage("Analyzer.Value.Allow") : Messages.getMessage("Analyzer.Value.Forbid")) + ")");
		// An empty user string is shown as a localized placeholder instead of a blank cell.
		if (StringUtil.isEmpty(userStr)) {
			rows[1].setValue(1, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row2Column2"));
		} else {
			rows[1].setValue(1, userStr);
		}
		rows[1].setValue(2, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row2Column3"));

		rows[2].setValue(0, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row3Column1"));
		// Interval and times are stored as the rule returns them, not turned into text here.
		rows[2].setValue(1, auditRule.getInterval());
		rows[2].setValue(2, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row3Column3"));

		rows[3].setValue(0, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row4Column1"));
		rows[3].setValue(1, auditRule.getTimes());
		rows[3].setValue(2, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row4Column3"));

		rows[4].setValue(0, "IP(" + (auditRule.getIpType() == 0 ? Messages.getMessage("Analyzer.Value.Allow") : Messages.getMessage("Analyzer.Value.Forbid")) + ")");
		rows[4].setValue(1, auditRule.getAllowIpStr());
		rows[4].setValue(2, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row5Column3"));

		rows[5].setValue(0, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row6Column1") + "("
				        + (auditRule.getDtType() == 0 ? Messages.getMessage("Analyzer.Value.Allow") : Messages.getMessage("Analyzer.Value.Forbid")) + ")");
		rows[5].setValue(1, auditRule.getAllowDtStr());
		rows[5].setValue(2, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row6Column3"));

		rows[6].setValue(0, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row7Column1"));
		rows[6].setValue(1, auditRule.getOptStr());
		rows[6].setValue(2, Messages.getMessage("Analyzer.AuditRulePropertyDialog.Property.Row7Column3"));

		return rows;
	}
}
