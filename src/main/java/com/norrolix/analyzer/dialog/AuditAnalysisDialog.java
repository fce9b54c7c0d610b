/*
 * Lets the user choose audit rules and audit files, then starts an analysis of those files for the
 * session's database through the native AuditDll begin call. The constructor reads the database
 * name and two DAO values, addPages lays out the rule table and file chooser, and initDialog fills
 * the table from the audit service. On OK, checkField copies the checked rules and chosen files
 * into ruleList and fileList. service passes these lists and the DAO values to the begin call and
 * turns a nonzero return into a RuntimeException with a localized message.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.analyzer.service.IAuditService;
import com.norrolix.audit.AuditDll;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.Database;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AuditAnalysisDialog extends DatabaseObjectDialog {

	private Label							ruleLabel;
	private RuleTableViewer					ruleTv;
	private FileChooseComposite				fileComp;

	private IAuditService					auditService	= ServiceLocator
																	.getService(IAuditService.class);
	private IAuditDao						auditDao		= (IAuditDao) DaoFactory.getDao(IAuditDao.class);
	private AuditRule						rule;
	private List<AuditRule>					ruleList;
	private List<String>					fileList;
	private String							dbName;

	/**
	 * Both are filled in the constructor from getMagicNum and getUnicodeFlag and passed unchanged
	 * to the begin call in service.
	 */
	private int								sguid			= 0;
	private int								uflag			= 0;

	/**
	 * These begin-call return codes get their own message in service; any other nonzero code falls
	 * back to the generic analyze-fail message, and zero means success.
	 */
	public static final int					EC_INVALID_AUD_FILE	= -5308;							// audit文件不合法
	public static final int					EC_INVALID_FILE_PATH = -2191;								// 文件路径问题
	public static final int					EC_RN_AUD_FILE_READ_FAIL = -5307;							// 读取审计文件失败

	public AuditAnalysisDialog(AuditRule rule) {
		this.rule = rule;
		// The inherited session must hold a Database under the key DATABASE, otherwise this line
		// throws.
		this.dbName = ((Database) session.get("DATABASE")).getName();
		sguid = auditDao.getMagicNum();
		uflag = auditDao.getUnicodeFlag();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageFactory.getImage(Images.AUDIT_RULE));
		newShell.setText(Messages.getMessage("Analyzer.AuditAnalysisDialog.Title"));
		WorkbenchManager.setHelp(newShell, "com.norrolix.analyzer.AuditRuleAnalysisDialog");
	}

	protected void addPages() {
		addGeneralPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("Analyzer.Dialog.GeneralPage.Title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		// The grid has two columns and each widget spans both, so the label, table and file
		// chooser stack vertically; only the table and file chooser take extra vertical space.
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;

		// Rule
		ruleLabel = new Label(comp, SWT.NONE);
		ruleLabel.setText(Messages.getMessage("Analyzer.AuditAnalysisDialog.GeneralPage.RuleLabel.Text"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		ruleLabel.setLayoutData(gd);

		ruleTv = new RuleTableViewer(comp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		ruleTv.getTable().setLayoutData(gd);

		// File
		fileComp = new FileChooseComposite(comp, session);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		fileComp.setLayoutData(gd);
	}

	protected void initDialog() {
		super.initDialog();
		initGeneralPage();

	}

	private void initGeneralPage() {
		List<AuditRule> ruleList = auditService.getAuditRules();
		for (AuditRule tempRule : ruleList) {
			RuleModel model = new RuleModel(tempRule);
			// Preselects the entry whose name matches the rule given to the constructor; with a
			// null rule every entry starts unselected.
			if (rule != null && StringUtil.equals(rule.getName(), tempRule.getName())) {
				model.setSelect(true);
			}
			ruleTv.addModel(model);
		}

	}

	protected void okPressed() {
		if (checkField()) {
			Throwable t = doService();
			// A non-null Throwable keeps the dialog open and shows its message, or the generic
			// analyze-fail text when that message is empty.
			if (t != null) {
				String message = t.getMessage();
				if (StringUtil.isEmpty(message)) {
					message = Messages.getMessage("Analyzer.ErrorMessage.AuditRuleAnalyzeFail");
				}
				ExceptionDialog.showException(getShell(), message, t);
				return;
			} else {
				super.okPressed();
			}
		}
	}

	protected void service() {
		beforeService();
		AuditDll.dll_audit_ananyze_end();
		// getBytes uses the platform default charset, and the length passed is the byte count, so
		// a multibyte name gives more bytes than characters.
		byte[] dbNameArray = dbName.getBytes();
		int ret = AuditDll.dll_audit_ananyze_begin(dbNameArray, dbNameArray.length, sguid, fileList.toArray(new String[0]),
				        ruleList.toArray(new AuditRule[0]), uflag);
		if (ret != 0) {
			RuntimeException e = null;
			switch (ret) {
				case EC_INVALID_AUD_FILE:
					e = new RuntimeException(Messages.getMessage("Analyzer.ErrorMessage.InvalidAuditFile"));
					break;
				case EC_RN_AUD_FILE_READ_FAIL:
					e = new RuntimeException(Messages.getMessage("Analyzer.ErrorMessage.ReadAuditFileFail"));
					break;
				case EC_INVALID_FILE_PATH:
					e = new RuntimeException(Messages.getMessage("Analyzer.ErrorMessage.InvalidAuditFilePath"));
					break;
				default:
					e = new RuntimeException(Messages.getMessage("Analyzer.ErrorMessage.AuditRuleAnalyzeFail"));
					break;
			}
			throw e;
		}
	}

	/**
	 * Rebuilds ruleList from the checked table rows, then reads fileList from the file chooser. It
	 * shows an error and returns false when no rule is checked, when more than one checked rule
	 * has a nonzero interval or times, or when no file is chosen. For example, checked rules with
	 * interval/times of 0/0, 5/0 and 0/3 fail on the third, because the second already set
	 * conflict.
	 */
	private boolean checkField() {
		boolean ret = false;
		boolean conflict = false;
		this.ruleList = new ArrayList<AuditRule>();
		for (Object obj : ruleTv.getElements()) {
			RuleModel model = (RuleModel) obj;
			if (model.isSelect()) {
				ret = true;
				this.ruleList.add(model.getRule());
				if (model.getRule().getInterval() != 0 || model.getRule().getTimes() != 0) {
					if (conflict) {
						SimpleMessageDialog.openError(getShell(), Messages.getMessage("Analyzer.ErrorMessage.AuditRuleContainsTooMuchSetting"));
						ruleTv.getTable().setFocus();
						return false;
					} else {
						conflict = true;
					}
				}
			}
		}
		if (!ret) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("Analyzer.ErrorMessage.NeedChooseAuditRule"));
			ruleTv.getTable().setFocus();
			return false;
		}

		this.fileList = fileComp.getFileList();
		if (this.fileList == null || this.fileList.size() == 0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("Analyzer.ErrorMessage.NeedAssignAuditFile"));
			return false;
		}

		return true;
	}

	/**
	 * Both getters return the lists built by the last checkField call, or null if it has not run
	 * yet.
	 */
	public List<String> getFileList() {
		return fileList;
	}

	public List<AuditRule> getRuleList() {
		return ruleList;
	}
}
