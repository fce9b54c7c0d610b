/*
 * Edits an audit rule in a paged dialog whose mode comes from actionType: 1 creates a rule, 2
 * modifies one, and 4 runs an audit-file analysis through AuditDll with the rule as its filter.
 * The constructor picks the working rule. initDialog fills the general, DDL, DML, MAC and
 * other-operation pages, plus a file page in mode 4, by parsing the rule's "|"-separated strings.
 * okPressed runs checkField, which writes every widget back into those strings on the working rule
 * before service acts on it. Two nested dialogs pick users and per-object DML operations for the
 * general and DML tables.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.analyzer.service.IAuditService;
import com.norrolix.audit.AuditDll;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.dialog.AddrInputDialog;
import com.norrolix.manager.dialog.TimeDurationDialog;
import com.norrolix.manager.model.ConnectionLimit;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Schemas;
import com.norrolix.manager.model.User;
import com.norrolix.manager.view.navigator.tree.node.ColumnNode;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;
import com.norrolix.manager.view.navigator.tree.node.SchemaNode;
import com.norrolix.manager.view.navigator.tree.node.SchemasNode;
import com.norrolix.manager.view.navigator.tree.node.TableNode;
import com.norrolix.manager.view.navigator.tree.node.TriggerNode;
import com.norrolix.manager.view.navigator.tree.node.ViewNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AuditRuleDialog extends DatabaseObjectDialog {
	/**
	 * Group labels for audit operations, in the order getGroupName tests them with a substring
	 * match, so a longer label must come before a shorter one it contains: "tablespace" before
	 * "table", "package body" before "package", "context index" before "index".
	 */
	public static String[] GROUP_NAMES = new String[] { "tvdml", "transaction",
			"execute", "server", "audit", "connect", "tablespace", "user",
			"table", "policy", "level", "compartment", "group", "session",
			"label", "view", "procedure", "function", "schema", "package body",
			"package", "trigger", "context index", "index", "role", "synonym",
			"sequence", "others" };

	/**
	 * Same labels without the final "others" entry; getGroupName loops over this copy and returns
	 * "others" only as its fallback.
	 */
	public static String[] GROUP_NAMES_NO_OTHERS = new String[GROUP_NAMES.length - 1];
	
	static {
		System.arraycopy(GROUP_NAMES, 0, GROUP_NAMES_NO_OTHERS, 0, GROUP_NAMES.length - 1);
	}

	// 常规
	private Label ruleNameLabel;
	/**
	 * Stays null in mode 4, because addGeneralPage builds the name row only for other modes;
	 * initGeneralPage and checkField skip it in that mode too.
	 */
	private Text ruleNameText;
	
	private Label intervalLabel;
	/**
	 * Detection interval and threshold (timesTv) both start at "0"; checkField requires them to be
	 * both zero or both non-zero.
	 */
	private NumberTextViewer intervalTv;
	private Label timesLabel;
	private NumberTextViewer timesTv;
	private Label userNameLabel;
	/**
	 * The user, IP and time sections each have an allow/forbid combo, and its selection index (0
	 * for the first entry, 1 for the second) is stored as the rule's user, IP or time type.
	 */
	private Combo userCombo;
	private UserTableViewer urTv;
	private Button addBtnUser;
	private Button delBtnUser;
	private Label allowIpLabel;
	private Combo ipCombo;
	private ConnectionLimitTableViewer ipTv;
	private Button addBtnIp;
	private Button delBtnIp;
	private Label allowDtLabel;
	private Combo dtCombo;
	private ConnectionLimitTableViewer dtTv;
	private Button addBtnDt;
	private Button delBtnDt;

	// DDL
	private OperationComposite ddlCondComp;

	// DML
	private OperationComposite dmlCondComp;

	/**
	 * Rows of per-object DML audits, each holding a schema, an object and its operations;
	 * checkField serializes them after the four operation composites' selections in the rule's
	 * operation string.
	 */
	private DMLTableViewer dmlTv;
	private Button addDmlBtn;
	private Button delDmlBtn;
	// MAC
	private OperationComposite macCondComp;
	// Other
	private OperationComposite othCondComp;
	// File
	private FileChooseComposite fileComp;

	// data
	private List<String> fileList;
	/**
	 * Files passed in by the caller to preset the file page; fileList holds what the user finally
	 * chose, read by checkField only in mode 4 and returned by getFileList.
	 */
	private List<String> orgFileList;

	/**
	 * The rule passed in; its values fill the widgets, and in mode 4 it is the rule handed to the
	 * analysis call.
	 */
	private AuditRule rule;
	/**
	 * Working copy that checkField writes into. It is the same object as rule except in mode 2,
	 * where the constructor makes a fresh rule, so the edits reach rule only through resetRule
	 * after the modify call succeeds.
	 */
	private AuditRule tempRule;
	/**
	 * Mode selector: configureShell, addPages, initDialog, checkField and service each branch on
	 * it.
	 */
	private int actionType;

	private IAuditDao auditDao = (IAuditDao) DaoFactory.getDao(IAuditDao.class);

	private IAuditService auditService = ServiceLocator
			.getService(IAuditService.class);

	/**
	 * dbName, sguid and uflag are set only in mode 4 and are passed unchanged to the analysis
	 * call.
	 */
	private String dbName;
	private int sguid = 0;
	private int uflag = 0;
	private String preDirPath;

	protected void setPreDirPath(String dirPath) {
		this.preDirPath = dirPath;
	}

	protected String getPreDirPath() {
		return this.preDirPath;
	}

	/**
	 * In mode 4 the database name comes from the session's "DATABASE" entry, so that session must
	 * hold a Database there; the two DAO values are read once here, not on each OK.
	 */
	public AuditRuleDialog(AuditRule rule, int actionType,
			List<String> fileList) {
		this.session = SessionContext.currentSession();
		this.actionType = actionType;
		this.rule = rule;
		this.tempRule = rule;
		this.orgFileList = fileList;
		// Mode 2 builds a blank rule that carries only the name, so checkField's writes leave the
		// caller's rule untouched if saving fails.
		if (actionType == 2) {
			tempRule = new AuditRule();
			tempRule.setName(rule.getName());
		}
		if (actionType == 4) {
			dbName = ((Database) session.get("DATABASE"))
					.getName();
			sguid = auditDao.getMagicNum();
			uflag = auditDao.getUnicodeFlag();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		String title = "";
		// Title and help context follow the mode: modify shows the rule name in double quotes
		// after SQLUtil processes quotes inside it, create shows a fixed title, and any other mode
		// shows a condition-setting title with the record-browse help context.
		if (actionType == 2) {
			title = Messages.getMessage(
					"Analyzer.AuditRuleDialog.Title.ModifyAuditRule",
					new Object[] { "\""
							+ SQLUtil.processDoubleQuoteOfName(rule.getName())
							+ "\"" });
			WorkbenchManager.setHelp(newShell,
					"com.norrolix.analyzer.AuditRuleDialog");
		} else if (actionType == 1) {
			title = Messages
					.getMessage("Analyzer.AuditRuleDialog.Title.CreateAuditRule");
			WorkbenchManager.setHelp(newShell,
					"com.norrolix.analyzer.AuditRuleDialog");
		}else {
			title = Messages
					.getMessage("Analyzer.AuditRuleDialog.Title.ConditionSetting");
			WorkbenchManager.setHelp(newShell,
					"com.norrolix.analyzer.AuditRecordBrowseDialog");
		}

		newShell.setImage(ImageFactory.getImage(Images.AUDIT_RULE));
		newShell.setText(title);
	}

	protected Point getSize() {
		return new Point(900, 660);
	}

	/**
	 * Page order defines the indices that selectPage uses: 0 general, 1 DDL, 2 DML, 3 MAC, 4
	 * other, and 5 file, which exists only in mode 4.
	 */
	protected void addPages() {
		addGeneralPage();
		addDdlPage();
		addDmlPage();
		addMacPage();
		addOthPage();
		if (actionType == 4) {
			addFilePage();
		}
	}

	/**
	 * Builds a four-column scrolled page: the rule name (except in mode 4), interval and threshold
	 * on one row, then three repeated sections for users, IP addresses and time ranges, each with
	 * an allow/forbid combo, a label, a table and a button row whose delete button starts
	 * disabled.
	 */
	private void addGeneralPage() {
		Composite tmpComposite = newPage(Messages
				.getMessage("Analyzer.Dialog.GeneralPage.Title"));
		ScrolledComposite scComp = new ScrolledComposite(tmpComposite,
				SWT.V_SCROLL);
		Composite comp = SWTUtility.initScrolledComposite(scComp);
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 4;
		gl.makeColumnsEqualWidth = false;

		if (actionType != 4) {
			ruleNameLabel = new Label(comp, SWT.NONE);
			ruleNameLabel
			.setText(Messages
					.getMessage("Analyzer.AuditRuleDialog.GeneralPage.RuleNameLabel.Text"));
			ruleNameText = new Text(comp, SWT.BORDER);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 3;
			ruleNameText.setLayoutData(gd);
		}

		intervalLabel = new Label(comp, SWT.NONE);
		intervalLabel
				.setText(Messages
						.getMessage("Analyzer.AuditRuleDialog.GeneralPage.IntervalLabel.Text"));
		intervalTv = new NumberTextViewer(comp, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		intervalTv.getControl().setLayoutData(gd);
		intervalTv.getControl().setText("0");

		timesLabel = new Label(comp, SWT.NONE);
		timesLabel.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.GeneralPage.TimesLabel.Text"));
		timesTv = new NumberTextViewer(comp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		timesTv.getControl().setLayoutData(gd);
		timesTv.getControl().setText("0");

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.horizontalSpan = 1;
		userCombo = new Combo(comp, SWT.READ_ONLY);
		userCombo.add(Messages.getMessage("Analyzer.Value.Allow"));
		userCombo.add(Messages.getMessage("Analyzer.Value.Forbid"));
		userCombo.select(0);
		userCombo.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		userNameLabel = new Label(comp, SWT.BOTTOM);
		userNameLabel
				.setText(Messages
						.getMessage("Analyzer.AuditRuleDialog.GeneralPage.UserNameLabel.Text"));
		userNameLabel.setLayoutData(gd);

		urTv = new UserTableViewer(comp, false);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		// On Unix the table gets a fixed height hint of 100; on other systems it only grows with
		// the page.
		if (SystemUtil.isUnix()) {
			gd.heightHint = 100;
		}
		urTv.getTable().setLayoutData(gd);

		// Button row: an empty label that grabs the space in the first of three columns pushes add
		// and delete to the right edge.
		Composite tcomp = new Composite(comp, SWT.NO_BACKGROUND);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		tcomp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		tcomp.setLayout(gl);

		Label vLabel = new Label(tcomp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		vLabel.setLayoutData(gd);
		addBtnUser = new Button(tcomp, SWT.PUSH);
		addBtnUser
				.setText(Messages
						.getMessage("Analyzer.AuditRuleDialog.GeneralPage.AddBtnUser.Text"));
		delBtnUser = new Button(tcomp, SWT.PUSH);
		delBtnUser
				.setText(Messages
						.getMessage("Analyzer.AuditRuleDialog.GeneralPage.DelBtnUser.Text"));
		delBtnUser.setEnabled(false);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.horizontalSpan = 1;
		ipCombo = new Combo(comp, SWT.READ_ONLY);
		ipCombo.add(Messages.getMessage("Analyzer.Value.Allow"));
		ipCombo.add(Messages.getMessage("Analyzer.Value.Forbid"));
		ipCombo.select(0);
		ipCombo.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		allowIpLabel = new Label(comp, SWT.BOTTOM);
		allowIpLabel
				.setText(Messages
						.getMessage("Analyzer.AuditRuleDialog.GeneralPage.AllowIpLabel.Text"));
		allowIpLabel.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		ipTv = new ConnectionLimitTableViewer(comp, ConnectionLimitTableViewer.IP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		if (SystemUtil.isUnix()) {
			gd.heightHint = 100;
		}
		ipTv.getTable().setLayoutData(gd);

		tcomp = new Composite(comp, SWT.NO_BACKGROUND);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		tcomp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		tcomp.setLayout(gl);

		vLabel = new Label(tcomp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		vLabel.setLayoutData(gd);
		addBtnIp = new Button(tcomp, SWT.PUSH);
		addBtnIp.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.GeneralPage.AddBtnIp.Text"));
		delBtnIp = new Button(tcomp, SWT.PUSH);
		delBtnIp.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.GeneralPage.DelBtnIp.Text"));
		delBtnIp.setEnabled(false);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.horizontalSpan = 1;
		dtCombo = new Combo(comp, SWT.READ_ONLY);
		dtCombo.add(Messages.getMessage("Analyzer.Value.Allow"));
		dtCombo.add(Messages.getMessage("Analyzer.Value.Forbid"));
		dtCombo.select(0);
		dtCombo.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 3;
		allowDtLabel = new Label(comp, SWT.BOTTOM);
		allowDtLabel
				.setText(Messages
						.getMessage("Analyzer.AuditRuleDialog.GeneralPage.AllowDtLabel.Text"));
		allowDtLabel.setLayoutData(gd);

		dtTv = new ConnectionLimitTableViewer(comp, ConnectionLimitTableViewer.DT);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 4;
		if (SystemUtil.isUnix()) {
			gd.heightHint = 100;
		}
		dtTv.getTable().setLayoutData(gd);

		tcomp = new Composite(comp, SWT.NO_BACKGROUND);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 4;
		tcomp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		tcomp.setLayout(gl);

		vLabel = new Label(tcomp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		vLabel.setLayoutData(gd);
		addBtnDt = new Button(tcomp, SWT.PUSH);
		addBtnDt.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.GeneralPage.AddBtnDt.Text"));
		delBtnDt = new Button(tcomp, SWT.PUSH);
		delBtnDt.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.GeneralPage.DelBtnDt.Text"));
		delBtnDt.setEnabled(false);

		// 名字为USER的表格 事件
		final SelectionAdapter userTvListener = new SelectionAdapter() {
			// Serves both the table's own selection events and the add and delete handlers, which
			// call it with a null event; it enables delete only when at least one row is selected.
			public void widgetSelected(SelectionEvent e) {
				Object[] selObj = urTv.getSelectionElements();
				if (selObj == null || selObj.length == 0) {
					delBtnUser.setEnabled(false);
				} else {
					delBtnUser.setEnabled(true);
				}
			}
		};
		urTv.addSelectionListener(userTvListener);

		// 名字为USER的表格 增加按钮事件
		addBtnUser.addSelectionListener(new SelectionAdapter() {
			// UserDialog refuses OK until a user is checked, so modelList here is never empty.
			public void widgetSelected(SelectionEvent e) {
				final UserDialog dialog = new UserDialog(getShell(), session);
				if (dialog.open() == Dialog.OK) {
					List<UserModel> modelList = dialog.getUserModelList();
					// 从列表中先删除再添加
					Object[] objs = urTv.getElements();
					// Matches by user name only, so a re-picked user's old row is removed and
					// replaced by the newly loaded model, keeping each name once in the table.
					for (Object obj : objs) {
						for (UserModel model : modelList) {
							if (StringUtil.equals(model.getUserName(),
									((UserModel) obj).getUserName())) {
								urTv.remove(obj);
							}
						}
					}
					urTv.add(modelList.toArray());
					urTv.selectElements(modelList.toArray());
					// Called directly so the delete button reflects the rows just selected.
					userTvListener.widgetSelected(null);
				}
			}
		});

		// 名字为USER的表格 删除按钮事件
		delBtnUser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = urTv.getSelectionElements();
				// With nothing selected, only the delete button's state is refreshed.
				if (elements == null || elements.length == 0) {
					userTvListener.widgetSelected(null);
					return;
				}
				// Selection moves to the row before the first selected element's old index, or to
				// row 0: deleting the row at index 3 selects index 2, and deleting row 0 selects
				// whatever row is now first.
				int idx = urTv.indexOf(elements[0]);
				urTv.remove(elements);
				if (idx - 1 >= 0) {
					urTv.setSelection(idx - 1);
				} else {
					urTv.setSelection(0);
				}
				userTvListener.widgetSelected(null);
			}
		});

		// 名字为IP的表格 事件
		final SelectionAdapter ipTvListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selObj = ipTv.getSelectionElements();
				if (selObj == null || selObj.length == 0) {
					delBtnIp.setEnabled(false);
				} else {
					delBtnIp.setEnabled(true);
				}
			}
		};
		ipTv.addSelectionListener(ipTvListener);

		// 名字为IP的表格 增加按钮事件
		addBtnIp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final AddrInputDialog dialog = new AddrInputDialog(getShell());
				if (dialog.open() == Dialog.OK) {
					String ip = dialog.getAddrContent();
					Object[] elements = ipTv.getElements();
					// An address already in the table, compared as an exact string, is selected
					// instead of being added again.
					for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit) elements[i];
						if (StringUtil.equals(limit.getIp(), ip)) {
							ipTv.selectElement(limit);
							ipTvListener.widgetSelected(null);
							return;
						}
					}
					ConnectionLimit limit = new ConnectionLimit();
					limit.setIp(ip);
					ipTv.add(limit);
					ipTv.selectElement(limit);
					ipTvListener.widgetSelected(null);
				}
			}
		});

		// 名字为IP的表格 删除按钮事件
		delBtnIp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = ipTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					ipTvListener.widgetSelected(null);
					return;
				}
				int idx = ipTv.indexOf(elements[0]);
				ipTv.remove(elements);
				if (idx - 1 >= 0) {
					ipTv.setSelection(idx - 1);
				} else {
					ipTv.setSelection(0);
				}
				ipTvListener.widgetSelected(null);
			}
		});

		// 名字为时间的表格 事件
		final SelectionAdapter dtTvListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selObj = dtTv.getSelectionElements();
				if (selObj == null || selObj.length == 0) {
					delBtnDt.setEnabled(false);
				} else {
					delBtnDt.setEnabled(true);
				}
			}
		};
		dtTv.addSelectionListener(dtTvListener);

		// 名字为时间的表格 增加按钮事件
		addBtnDt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final TimeDurationDialog dialog = new TimeDurationDialog(
						getShell(), false);
				if (dialog.open() == Dialog.OK) {
					// Both ends are stored in the SQL string form of the chosen times; a range
					// whose start and end both match an existing row just selects that row.
					String start = dialog.getTimeDuration().getBeginTime()
							.toSQLString();
					String end = dialog.getTimeDuration().getEndTime()
							.toSQLString();
					Object[] elements = dtTv.getElements();
					for (int i = 0; i < elements.length; i++) {
						ConnectionLimit limit = (ConnectionLimit) elements[i];
						if (StringUtil.equals(limit.getDt_start(), start)
								&& StringUtil.equals(limit.getDt_end(), end)) {
							dtTv.selectElement(limit);
							dtTvListener.widgetSelected(null);
							return;
						}
					}
					ConnectionLimit limit = new ConnectionLimit();
					limit.setDt_start(start);
					limit.setDt_end(end);
					dtTv.add(limit);
					dtTv.selectElement(limit);
					dtTvListener.widgetSelected(null);
				}
			}
		});

		// 名字为时间的表格 删除按钮事件
		delBtnDt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] elements = dtTv.getSelectionElements();
				if (elements == null || elements.length == 0) {
					dtTvListener.widgetSelected(null);
					return;
				}
				// Same reselection rule as the user and IP tables.
				int idx = dtTv.indexOf(elements[0]);
				dtTv.remove(elements);
				if (idx - 1 >= 0) {
					dtTv.setSelection(idx - 1);
				} else {
					dtTv.setSelection(0);
				}
				dtTvListener.widgetSelected(null);
			}
		});

		SWTUtility.setScrolledCompositeContent(scComp, comp);
	}

	private void addDdlPage() {
		Composite comp = newPage(Messages
				.getMessage("Analyzer.AuditRuleDialog.DdlPage.Title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = true;

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.DdlPage.Label.Text"));

		// Filled by initOperationPage; checkField turns each operation selected here into a
		// "&&"-prefixed entry of the operation string.
		ddlCondComp = new OperationComposite(comp, SWT.SINGLE, true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		ddlCondComp.setLayoutData(gd);
	}

	/**
	 * The DML page has two parts: a composite of statement-level DML operations, and a table of
	 * per-object audits added through DMLDialog.
	 */
	private void addDmlPage() {
		Composite comp = newPage(Messages
				.getMessage("Analyzer.AuditRuleDialog.DmlPage.Title"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = true;

		Label labelo = new Label(comp, SWT.NONE);
		labelo.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.DdlPage.Labelo.Text"));

		dmlCondComp = new OperationComposite(comp, SWT.SINGLE, true);
		GridData gdo = new GridData(SWT.FILL, SWT.FILL, true, true);
		dmlCondComp.setLayoutData(gdo);

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.DdlPage.Label.Text"));

		dmlTv = new DMLTableViewer(comp);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		dmlTv.getTable().setLayoutData(gd);

		Composite btnComp = new Composite(comp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		btnComp.setLayoutData(gd);
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		btnComp.setLayout(gl);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		new Label(btnComp, SWT.NONE).setLayoutData(gd);

		addDmlBtn = new Button(btnComp, SWT.PUSH);
		addDmlBtn.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.DdlPage.AddDmlBtn.Text"));

		delDmlBtn = new Button(btnComp, SWT.PUSH);
		delDmlBtn.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.DdlPage.DelDmlBtn.Text"));
		delDmlBtn.setEnabled(false);

		// 名字为DML的表格 事件
		final SelectionAdapter dmlTvListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object[] selObj = dmlTv.getSelectionElements();
				if (selObj == null || selObj.length == 0) {
					delDmlBtn.setEnabled(false);
				} else {
					delDmlBtn.setEnabled(true);
				}
			}
		};
		dmlTv.addSelectionListener(dmlTvListener);

		// 名字为DML的表格 增加按钮事件
		addDmlBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final DMLDialog dialog = new DMLDialog(getShell(), session);
				if (dialog.open() == Dialog.OK) {
					// Each model from DMLDialog is added as a new row; unlike the IP and time
					// tables, no existing row is matched first.
					dmlTv.add(dialog.getModel());
					dmlTv.selectElement(dialog.getModel());
					dmlTvListener.widgetSelected(null);
				}
			}
		});

		// 名字为DML的表格 删除按钮事件
		delDmlBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected row without selecting another, so the refresh that
				// follows leaves delete disabled.
				dmlTv.remove(dmlTv.getSelectionElements());
				dmlTvListener.widgetSelected(null);
			}
		});
	}

	private void addMacPage() {
		Composite comp = newPage(Messages
				.getMessage("Analyzer.AuditRuleDialog.MacPage.Titile"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = true;

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.MacPage.Label.Text"));

		// The MAC and other pages mirror the DDL page, each with its own operation list set in
		// initOperationPage.
		macCondComp = new OperationComposite(comp,
				SWT.SINGLE, true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		macCondComp.setLayoutData(gd);
	}

	private void addOthPage() {
		Composite comp = newPage(Messages
				.getMessage("Analyzer.AuditRuleDialog.OthPage.Titile"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = true;

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages
				.getMessage("Analyzer.AuditRuleDialog.OthPage.Label.Text"));

		othCondComp = new OperationComposite(comp, SWT.SINGLE, true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		othCondComp.setLayoutData(gd);
	}

	private void addFilePage() {
		Composite comp = newPage(Messages
				.getMessage("Analyzer.AuditRuleDialog.FilePage.Titile"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		// The composite gets the dialog's session and holds the audit files for the analysis;
		// checkField reads its list back and needs at least one file.
		fileComp = new FileChooseComposite(comp, session);
		fileComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Loads the statement audit operations for one level and subtype as code-to-name pairs and
	 * tags each with a group from getGroupName. The list follows the HashMap's key iteration
	 * order, and a null map gives an empty list.
	 */
	private List<dbOptListItem> getStmtAuditOpts(int level, int subtype) {
		List<dbOptListItem> retList = new ArrayList<dbOptListItem>();
		// Makes this dialog's session the current one before the DAO query, as getObjAuditOpts and
		// UserDialog also do.
		SessionContext.setCurrentSession(session);
		HashMap<Integer, String> map = auditDao.getAuditOperationMap(level,
				subtype);
		List<DBOpt> optList = new ArrayList<DBOpt>();
		if (map != null) {
			Set<Integer> keys = map.keySet();
			for (Integer key : keys) {
				DBOpt opt = new DBOpt();
				opt.setName(map.get(key));
				opt.setCode(key);
				optList.add(opt);
			}
		}

		for (DBOpt op : optList) {
			dbOptListItem tmp = new dbOptListItem();
			String groupName = getGroupName(op.getName());
			tmp.setGroupName(groupName);
			tmp.setDBOpt(op);
			retList.add(tmp);
		}
		return retList;
	}

	/**
	 * Maps an operation name to a group label, case-insensitively. Fixed names win first: names
	 * containing "LABELS" map to "session"; STARTUP, SHUTDOWN and ALTER DATABASE to "server";
	 * EXECUTE and EXECUTE TRIGGER to "execute"; SET ISOLATION, COMMIT, ROLLBACK and SAVEPOINT to
	 * "transaction"; LOCK TABLE, MERGE INTO, SELECT, INSERT, UPDATE and DELETE to "tvdml".
	 * Otherwise the first label in array order that the name contains wins, so "CREATE TABLESPACE"
	 * gives "tablespace" and "CREATE TABLE" gives "table". Null or unmatched names give "others".
	 */
	private String getGroupName(String name) {
		String[] gNames = GROUP_NAMES_NO_OTHERS;
		if (name == null) {
			return "others";
		}
		// The fixed-name tests sit inside the loop, but they are decided on the first pass, so
		// only the substring test depends on the current label.
		for (String s : gNames) {
			if (name.toUpperCase().contains("LABELS")) {
				return "session";
			}

			else if (name.toUpperCase().equalsIgnoreCase("STARTUP")
					|| name.toUpperCase().equalsIgnoreCase("SHUTDOWN")
					|| name.toUpperCase().equalsIgnoreCase("ALTER DATABASE")) {
				return "server";
			}

			else if (name.toUpperCase().equalsIgnoreCase("EXECUTE")
					|| name.toUpperCase().equalsIgnoreCase("EXECUTE TRIGGER")) {
				return "execute";
			}

			else if (name.toUpperCase().equalsIgnoreCase("SET ISOLATION")
					|| name.toUpperCase().equalsIgnoreCase("COMMIT")
					|| name.toUpperCase().equalsIgnoreCase("ROLLBACK")
					|| name.toUpperCase().equalsIgnoreCase("SAVEPOINT")) {
				return "transaction";
			}

			else if (name.toUpperCase().equalsIgnoreCase("LOCK TABLE")
					|| name.toUpperCase().equalsIgnoreCase("MERGE INTO")
					|| name.toUpperCase().equalsIgnoreCase("SELECT")
					|| name.toUpperCase().equalsIgnoreCase("INSERT")
					|| name.toUpperCase().equalsIgnoreCase("UPDATE")
					|| name.toUpperCase().equalsIgnoreCase("DELETE")) {
				return "tvdml";
			} else if (name.toUpperCase().contains(s.toUpperCase())) {
				return s;
			}
		}

		return "others";
	}

	/**
	 * Picks the object-level operation list by node type: tables, views, procedures and functions
	 * together, triggers, and columns each use their own subtype at level 2. Any other node,
	 * including null, gives an empty list. Items are grouped the same way as statement operations.
	 */
	private List<dbOptListItem> getObjAuditOpts(ITreeNode snode) {
		SessionContext.setCurrentSession(session);
		HashMap<Integer, String> map = null;
		if (snode instanceof TableNode) {
			map = auditDao.getAuditOperationMap(2, 0);
		}
		if (snode instanceof ViewNode) {
			map = auditDao.getAuditOperationMap(2, 1);
		}
		if (snode instanceof ProcedureNode || snode instanceof FunctionNode) {
			map = auditDao.getAuditOperationMap(2, 2);
		}
		if (snode instanceof TriggerNode) {
			map = auditDao.getAuditOperationMap(2, 3);
		}
		if (snode instanceof ColumnNode) {
			map = auditDao.getAuditOperationMap(2, 4);
		}
		List<dbOptListItem> optList = new ArrayList<dbOptListItem>();
		if (map != null) {
			Set<Integer> keys = map.keySet();
			for (Integer key : keys) {
				dbOptListItem optItem = new dbOptListItem();
				optItem.setGroupName(this.getGroupName(map.get(key)));
				DBOpt opt = new DBOpt();
				opt.setName(map.get(key));
				opt.setCode(key);
				optItem.setDBOpt(opt);
				optList.add(optItem);
			}
			return optList;
		}
		return optList;
	}

	/**
	 * After the base setup, the pages are filled from the rule; in mode 4 the file page is also
	 * filled and shown first, because page 5 exists only in that mode.
	 */
	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
		initOperationPage();
		if (actionType == 4) {
			initFilePage();
			// 运行时 初始化到文件分页上
			selectPage(5);
		}
	}

	/**
	 * Create mode keeps the widget defaults. Otherwise the widgets take the rule's values, and a
	 * user, IP or time type other than 0 selects the second combo entry. In mode 2 the name is
	 * read-only, so a rule cannot be renamed here.
	 */
	private void initGeneralPage() {
		if (actionType == 1) {
			return;
		}
		if (actionType != 4) {
			this.ruleNameText.setText(rule.getName());
			this.ruleNameText.setEditable(false);
		}
		this.intervalTv.getControl().setText(String.valueOf(rule.getInterval()));
		this.timesTv.getControl().setText(String.valueOf(rule.getTimes()));

		int urType = rule.getUserType();
		if (urType == 0) {
			this.userCombo.select(0);
		} else {
			this.userCombo.select(1);
		}

		List<UserModel> userModel = this.getUserModel(rule.getUserStr());
		this.urTv.add(userModel.toArray());

		int ipType = rule.getIpType();
		if (ipType == 0) {
			this.ipCombo.select(0);
		} else {
			this.ipCombo.select(1);
		}

		List<ConnectionLimit> ipList = this.getLimitModel(
				rule.getAllowIpStr(), ConnectionLimitTableViewer.IP);
		this.ipTv.add(ipList.toArray());

		int dtType = rule.getDtType();
		if (dtType == 0) {
			this.dtCombo.select(0);
		} else {
			this.dtCombo.select(1);
		}

		List<ConnectionLimit> dtList = this.getLimitModel(
				rule.getAllowDtStr(), ConnectionLimitTableViewer.DT);
		this.dtTv.add(dtList.toArray());
	}

	/**
	 * In create mode nothing is preselected. Otherwise the "&"-prefixed entries of the rule's
	 * operation string form one preselection list, which is passed to every composite's reset
	 * along with that composite's own available operations.
	 */
	private void initOperationPage() {
		List<dbOptListItem> optList;
		if (actionType == 1) {
			optList = null;
		} else {
			optList = this.getOptList(rule.getOptStr());
		}

		ddlCondComp.reset(getStmtAuditOpts(1, 0),
				optList);

		// The DML composite offers three level-2 statement lists (subtypes 0, 2 and 3) joined in
		// that order.
		List<dbOptListItem> allDmlOpt = new ArrayList<dbOptListItem>();
		allDmlOpt.addAll(getStmtAuditOpts(2, 0));
		allDmlOpt.addAll(getStmtAuditOpts(2, 2));
		allDmlOpt.addAll(getStmtAuditOpts(2, 3));

		dmlCondComp.reset(allDmlOpt, optList);

		macCondComp.reset(getStmtAuditOpts(1, 2),
				optList);

		othCondComp.reset(getStmtAuditOpts(1, 3),
				optList);

		// Entries of the operation string without a leading "&" become per-object rows in the DML
		// table.
		if (actionType != 1) {
			List<DMLModel> modelList = this.getDMLModelList(rule.getOptStr());
			this.dmlTv.add(modelList.toArray());
		}
	}

	/**
	 * When the caller passes a null list, the file page stays as it was built.
	 */
	private void initFilePage() {
		if (orgFileList != null) {
			fileComp.setFileList(orgFileList);
		}
	}

	/**
	 * Splits "a|b|c" into three UserModel rows; empty pieces, such as the one in the middle of
	 * "a||b", are skipped.
	 */
	private List<UserModel> getUserModel(String userStr) {
		List<UserModel> modelList = new ArrayList<UserModel>();
		if (!StringUtil.isEmpty(userStr)) {
			String[] names = userStr.split("\\|");
			for (String name : names) {
				if (!StringUtil.isEmpty(name)) {
					modelList.add(new UserModel(name));
				}
			}
			return modelList;
		}
		return modelList;
	}

	/**
	 * Reads only entries that start with "&". The text after the last "&" is split on "-" into a
	 * code and a whenever value, so "&&12-1" gives code 12 and whenever "1". Each such entry needs
	 * a numeric code followed by "-" and a value.
	 */
	private List<dbOptListItem> getOptList(String optStr) {
		List<dbOptListItem> optList = new ArrayList<dbOptListItem>();
		if (!StringUtil.isEmpty(optStr)) {
			String[] items = optStr.split("\\|");
			for (String item : items) {
				if (!StringUtil.isEmpty(item) && item.startsWith("&")) {
					DBOpt opt = new DBOpt();
					String str = item.substring(item.lastIndexOf("&") + 1,
							item.length());
					String[] arr = str.split("\\-");
					opt.setCode(Integer.valueOf(arr[0]));
					opt.setWhenever(arr[1]);
					dbOptListItem optItem = new dbOptListItem();
					optItem.setDBOpt(opt);
					optItem.setGroupName(getGroupName(opt.getName()));
					optList.add(optItem);
				}
			}
			return optList;
		}
		return optList;
	}

	/**
	 * Reads entries that do not start with "&" as schema&object&operations, where operations are
	 * "#"-separated code-whenever pairs: "s1&t1&12-1#13-0" gives schema s1, object t1 and two
	 * operations. Each entry needs all three fields.
	 */
	private List<DMLModel> getDMLModelList(String optStr) {
		List<DMLModel> modelList = new ArrayList<DMLModel>();
		if (!StringUtil.isEmpty(optStr)) {
			String[] items = optStr.split("\\|");
			for (String item : items) {
				if (!StringUtil.isEmpty(item) && !item.startsWith("&")) {
					DMLModel model = new DMLModel();
					String[] arr = item.split("\\&");
					model.setSchName(arr[0]);
					model.setObjName(arr[1]);
					List<dbOptListItem> optList = new ArrayList<dbOptListItem>();
					String[] arr1 = arr[2].split("\\#");
					for (String str : arr1) {
						dbOptListItem optItem = new dbOptListItem();
						DBOpt opt = new DBOpt();
						String[] arr2 = str.split("\\-");
						opt.setCode(Integer.valueOf(arr2[0]));
						opt.setWhenever(arr2[1]);
						optItem.setDBOpt(opt);
						optItem.setGroupName(getGroupName(opt.getName()));
						optList.add(optItem);
					}
					model.setOptList(optList);
					modelList.add(model);
				}
			}
			return modelList;
		}
		return modelList;
	}

	/**
	 * Parses a "|"-separated limit string. Type IP treats each entry as an IP address. Type DT
	 * expects four "&"-separated fields, so "d1&t1&d2&t2" gives start "\"d1\" \"t1\"" and end
	 * "\"d2\" \"t2\"". An entry with any other field count is left out.
	 */
	private List<ConnectionLimit> getLimitModel(String limitStr, int type) {
		List<ConnectionLimit> modelList = new ArrayList<ConnectionLimit>();
		if (!StringUtil.isEmpty(limitStr)) {
			String[] limits = limitStr.split("\\|");
			for (String limit : limits) {
				ConnectionLimit model = new ConnectionLimit();
				// A type other than IP or DT still adds a ConnectionLimit, with no fields set.
				switch (type) {
				case ConnectionLimitTableViewer.IP:
					model.setIp(limit);
					break;
				case ConnectionLimitTableViewer.DT:
					String[] limitFields = limit.split("\\&");
					if (limitFields.length == 4) {
						model.setDt_start(new StringBuilder().append("\"")
								.append(limitFields[0]).append("\" \"")
								.append(limitFields[1]).append("\"")
								.toString());
						model.setDt_end(new StringBuilder().append("\"")
								.append(limitFields[2]).append("\" \"")
								.append(limitFields[3]).append("\"")
								.toString());
					} else {
						continue;
					}
					break;
				}
				modelList.add(model);
			}
			return modelList;
		}
		return modelList;
	}

	/**
	 * The dialog stays open when validation fails or doService returns a Throwable, and every mode
	 * shows that throwable's message in an exception dialog. Only on success does mode 2 copy the
	 * working rule into rule before the dialog closes.
	 */
	@Override
	protected void okPressed() {
		if (checkField()) {
			final Throwable t = doService();
			if (t != null) {
				// 创建 修改审计规则 创建
				if (1 == actionType) {
					ExceptionDialog.showException(getShell(), t.getMessage(), t);
				} else if (2 == actionType) {
					ExceptionDialog.showException(getShell(), t.getMessage(), t);
				} else {
					ExceptionDialog.showException(getShell(), t.getMessage(), t);
				}
			} else {
				if (actionType == 2) {
					resetRule();
				}
				super.okPressed();
			}
		}
	}

	/**
	 * Runs after beforeService. Create and modify pass the working rule to the audit service.
	 * Other modes hand the DLL the database name as bytes in the platform default charset with its
	 * byte count, the two DAO values, the chosen files and the rule. A non-zero return becomes a
	 * RuntimeException whose message covers an invalid file, a read failure, an invalid path or a
	 * general analysis failure.
	 */
	protected void service() {
		beforeService();
		if (1 == actionType) {
			auditService.createAuditRule(tempRule);
		} else if (2 == actionType) {
			auditService.modifyAuditRule(tempRule);
		} else {
			// The end routine is called before begin on every run, including the first.
			AuditDll.dll_audit_ananyze_end();
			byte[] dbNameArray = dbName.getBytes();
			int ret = AuditDll.dll_audit_ananyze_begin(dbNameArray,
					(dbNameArray.length), sguid,
					fileList.toArray(new String[0]), new AuditRule[] { rule },
					uflag);
			if (ret != 0) {
				RuntimeException e = null;
				switch (ret) {
				case AuditAnalysisDialog.EC_INVALID_AUD_FILE:
					e = new RuntimeException(
							Messages.getMessage("Analyzer.ErrorMessage.InvalidAuditFile"));
					break;
				case AuditAnalysisDialog.EC_RN_AUD_FILE_READ_FAIL:
					e = new RuntimeException(
							Messages.getMessage("Analyzer.ErrorMessage.ReadAuditFileFail"));
					break;
				case AuditAnalysisDialog.EC_INVALID_FILE_PATH:
					e = new RuntimeException(
							Messages.getMessage("Analyzer.ErrorMessage.InvalidAuditFilePath"));
					break;
				default:
					e = new RuntimeException(
							Messages.getMessage("Analyzer.ErrorMessage.AuditRuleAnalyzeFail"));
				}
				throw e;
			}
		}
	}

	/**
	 * Validates and serializes in page order, writing each value into tempRule as it goes, so a
	 * failure part-way leaves the earlier fields already updated. On failure it shows an error,
	 * switches to the page concerned and focuses the field.
	 */
	private boolean checkField() {
		/* 名字不为空 */
		if (4 != actionType) {
			String value = StringUtil.trimToEmpty(this.ruleNameText.getText());
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages.getMessage("Analyzer.ErrorMessage.AuditRuleNameCanNotBeEmpty"));
				this.selectPage(0);
				ruleNameText.setFocus();
				return false;
			}

			/* 审计规则名是否重复 */
			if (this.actionType == 1
					&& auditService.existAuditRule(value)) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("Analyzer.ErrorMessage.ExistSameNameAuditRule"));
				this.selectPage(0);
				ruleNameText.setFocus();
				return false;
			}
			// The name is stored only after both checks pass; the duplicate check runs only in
			// create mode, since modify shows the name read-only.
			this.tempRule.setName(value);
		}
		/* 探测周期 */
		try {
			// An empty field counts as 0; text that is not a number, or is too large for an int,
			// raises NumberFormatException and the error is reported.
			String value = StringUtil.trimToEmpty(this.intervalTv.getControl()
					.getText());
			if (StringUtil.isEmpty(value)) {
				this.tempRule.setInterval(0);
			}else {
				this.tempRule.setInterval(Integer.valueOf(StringUtil.trimToEmpty(value)));
			}
		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("Analyzer.ErrorMessage.IntervalSetError"));
			this.selectPage(0);
			intervalTv.getControl().setFocus();
			return false;
		}

		/* 阀值 */
		try {
			String value = StringUtil.trimToEmpty(this.timesTv.getControl()
					.getText());
			if (StringUtil.isEmpty(value)) {
				this.tempRule.setTimes(0);
			}else {
				this.tempRule.setTimes(Integer.valueOf(StringUtil.trimToEmpty(value)));
			}
		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("Analyzer.ErrorMessage.TimesSetError"));
			this.selectPage(0);
			timesTv.getControl().setFocus();
			return false;
		}

		/* 周期和时间要不都有 要不都没有 */
		int sum = this.tempRule.getInterval() + this.tempRule.getTimes();
		// Rejects exactly one of the two being zero: interval 5 with threshold 0 gives sum 5,
		// equal to the interval, so it fails; 5 and 3 give 8 and pass; 0 and 0 give 0 and pass.
		if (sum != 0 && (sum == this.tempRule.getInterval() || sum == this.tempRule.getTimes())) {
			SimpleMessageDialog.openError(getShell(),
					Messages.getMessage("Analyzer.ErrorMessage.IntervalTimesNotFit"));
			this.selectPage(0);
			intervalTv.getControl().setFocus();
			return false;
		}

		/* 用户名 */
		this.tempRule.setUserType(userCombo.getSelectionIndex());
		// The combo index is stored directly as the type; the user names are then joined with "|".
		Object[] elements = urTv.getElements();
		if (elements == null || elements.length == 0) {
			this.tempRule.setUserStr("");
		} else {
			StringBuilder userStr = new StringBuilder();
			for (Object element : elements) {
				UserModel model = (UserModel) element;
				userStr.append(model.getUserName());
				userStr.append("|");
			}
			// Drops the trailing "|", so users a and b give "a|b", the form getUserModel splits.
			userStr.deleteCharAt(userStr.length() - 1);
			this.tempRule.setUserStr(userStr.toString());
		}

		/* ip地址 */
		this.tempRule.setIpType(ipCombo.getSelectionIndex());
		elements = ipTv.getElements();
		if (elements == null || elements.length == 0) {
			this.tempRule.setAllowIpStr("");
		} else {
			StringBuilder ip = new StringBuilder();
			for (Object element : elements) {
				ip.append(((ConnectionLimit) element).getIp());
				ip.append("|");
			}
			ip.deleteCharAt(ip.length() - 1);
			this.tempRule.setAllowIpStr(ip.toString());
		}

		/* 时间 */
		this.tempRule.setDtType(dtCombo.getSelectionIndex());
		elements = dtTv.getElements();
		if (elements == null || elements.length == 0) {
			this.tempRule.setAllowDtStr("");
		} else {
			StringBuilder dt = new StringBuilder();
			for (Object element : elements) {
				// Quotes are removed and spaces become "&", so a start of "\"d1\" \"t1\"" and an
				// end of "\"d2\" \"t2\"" become "d1&t1&d2&t2", the four-field form getLimitModel
				// reads back.
				dt.append(((ConnectionLimit) element).getDt_start().replace(
						"\"", "").replace(" ", "&"));
				dt.append("&");
				dt.append(((ConnectionLimit) element).getDt_end().replace("\"",
						"").replace(" ", "&"));
				dt.append("|");
			}
			dt.deleteCharAt(dt.length() - 1);
			this.tempRule.setAllowDtStr(dt.toString());
		}

		/* DDL */
		StringBuilder optStr = new StringBuilder();
		// Each operation chosen in the four composites becomes "&&" plus its DBOpt string,
		// followed by one entry per DML table row from getFullOptStr, all joined by "|";
		// getOptList and getDMLModelList tell the two kinds apart by the leading "&".
		List<dbOptListItem> optList = ddlCondComp.getSelectOptList();
		if (optList != null && optList.size() != 0) {
			for (dbOptListItem opt : optList) {
				optStr.append("&");
				optStr.append("&");
				optStr.append(opt.getDBOpt().getOptStr());
				optStr.append("|");
			}
		}

		/* DML */
		optList = dmlCondComp.getSelectOptList();
		if (optList != null && optList.size() != 0) {
			for (dbOptListItem opt : optList) {
				optStr.append("&");
				optStr.append("&");
				optStr.append(opt.getDBOpt().getOptStr());
				optStr.append("|");
			}
		}

		/* MAC */
		optList = macCondComp.getSelectOptList();
		if (optList != null && optList.size() != 0) {
			for (dbOptListItem opt : optList) {
				optStr.append("&");
				optStr.append("&");
				optStr.append(opt.getDBOpt().getOptStr());
				optStr.append("|");
			}
		}

		/* OTH */
		optList = othCondComp.getSelectOptList();
		if (optList != null && optList.size() != 0) {
			for (dbOptListItem opt : optList) {
				optStr.append("&");
				optStr.append("&");
				optStr.append(opt.getDBOpt().getOptStr());
				optStr.append("|");
			}
		}

		Object[] objs = dmlTv.getElements();
		if (objs != null && objs.length != 0) {
			for (Object obj : objs) {
				DMLModel model = (DMLModel) obj;
				optStr.append(model.getFullOptStr());
				optStr.append("|");
			}
		}
		// Only the trailing separator is dropped; when nothing is chosen the string stays empty.
		if (optStr.toString().endsWith("|")) {
			optStr.deleteCharAt(optStr.length() - 1);
		}

		this.tempRule.setOptStr(optStr.toString());
		// Mode 4 also needs at least one audit file; without one, the file page (index 5) is
		// shown.
		if (actionType == 4) {
			fileList = fileComp.getFileList();
			if (fileList == null || fileList.size() == 0) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("Analyzer.ErrorMessage.NeedAssignAuditFile"));
				this.selectPage(5);
				return false;
			}
		}
		return true;
	}

	/**
	 * 修改 重写规则的引用
	 */
	private void resetRule() {
		// Copies every serialized field except the name, which mode 2 never changes; okPressed
		// calls this only after the modify call succeeds.
		rule.setInterval(this.tempRule.getInterval());
		rule.setTimes(this.tempRule.getTimes());
		rule.setUserType(this.tempRule.getUserType());
		rule.setUserStr(this.tempRule.getUserStr());
		rule.setOptStr(this.tempRule.getOptStr());
		rule.setIpType(this.tempRule.getIpType());
		rule.setAllowIpStr(this.tempRule.getAllowIpStr());
		rule.setDtType(this.tempRule.getDtType());
		rule.setAllowDtStr(this.tempRule.getAllowDtStr());
	}

	/**
	 * Lists every database user from the user DAO in a checkable table and returns the checked
	 * ones; OK is refused until at least one is checked, and getUserModelList stays null until OK
	 * is first pressed.
	 */
	class UserDialog extends AbstractDialog {
		private Label userLabel;
		private UserTableViewer userTv;
		private Session session;
		private IUserDao userDao = (IUserDao) DaoFactory
				.getDao(IUserDao.class);

		private List<UserModel> userModelList;

		public UserDialog(Shell parent, Session session) {
			super(parent);
			this.session = session;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages
					.getMessage("Analyzer.UserDialog.Title"));
			newShell.setSize(500, 500);
			SWTUtility.centerShell(newShell);

			WorkbenchManager.setHelp(newShell,
					"com.norrolix.analyzer.UserDialog");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite comp = (Composite) super.createDialogArea(parent);
			GridLayout gl = new GridLayout(1, false);
			comp.setLayout(gl);

			userLabel = new Label(comp, SWT.NONE);
			userLabel.setText(Messages
					.getMessage("Analyzer.UserDialog.UserLabel.Text"));

			userTv = new UserTableViewer(comp, true);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			userTv.getTable().setLayoutData(gd);

			return comp;
		}

		@Override
		protected void afterCreate() {
			// Binds the outer dialog's session before loading users, so the DAO queries that
			// session's database.
			SessionContext.setCurrentSession(session);
			List<User> userList = userDao.getUsers();
			UserModel model;
			for (User user : userList) {
				model = new UserModel();
				model.setSelect(false);
				model.setUserName(user.getName());
				model.setUserType(user.getUserType());
				userTv.addModel(model);
			}
		}

		@Override
		protected void okPressed() {
			if (checkField()) {
				super.okPressed();
			}
		}

		private boolean checkField() {
			// Rebuilt on every OK attempt from the rows whose select flag is set, so a failed
			// attempt leaves an empty list.
			userModelList = new ArrayList<UserModel>();
			Object[] objs = userTv.getElements();
			for (Object obj : objs) {
				UserModel model = (UserModel) obj;
				if (model.isSelect()) {
					userModelList.add(model);
				}
			}

			if (userModelList.size() == 0) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("Analyzer.ErrorMessage.NeedAssignUser"));
				return false;
			}

			return true;
		}

		public List<UserModel> getUserModelList() {
			return userModelList;
		}
	}

	/**
	 * Lets the user pick one database object in a schema tree and the audit operations offered for
	 * its type; OK requires both, and getModel returns the result as a DMLModel holding schema and
	 * object names.
	 */
	class DMLDialog extends AbstractDialog {

		private CommonTreeViewer dmlTv;
		private OperationComposite dmlCondComp;

		private Session session;

		private DMLModel model;

		public DMLDialog(Shell parent, Session session) {
			super(parent);
			this.session = session;
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages
					.getMessage("Analyzer.DMLDialog.Title"));
			newShell.setSize(550, 550);
			SWTUtility.centerShell(newShell);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			final Composite comp = (Composite) super.createDialogArea(parent);
			GridLayout gl = new GridLayout(1, false);
			comp.setLayout(gl);

			Label objLabel = new Label(comp, SWT.NONE);
			objLabel.setText(Messages
					.getMessage("Analyzer.DMLDialog.ObjLable.Text"));

			dmlTv = new CommonTreeViewer(comp, SWT.BORDER) {
                protected boolean showPopupMenu() {
                    return false;
                }
            };
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			dmlTv.getTree().setLayoutData(gd);

			// The tree starts at a schemas node bound to the dialog's session, and its popup menu
			// is turned off.
			SchemasNode schemasNode = new SchemasNode(null, new Schemas());
			schemasNode.setSession(session);
			dmlTv.setRoot(schemasNode);

			Label auditOptionLabel = new Label(comp, SWT.NONE);
			auditOptionLabel.setText(Messages
					.getMessage("Analyzer.DMLDialog.AuditOptionLabel.Text"));

			dmlCondComp = new OperationComposite(comp, SWT.NONE, true);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			dmlCondComp.setLayoutData(gd);

			// Each selection reloads the operation composite with the operations for the node's
			// type and no preselection, then lays out the area again for the new list.
			dmlTv.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					ITreeNode sNode = dmlTv.getSelectionNode();
					List<dbOptListItem> optList = getObjAuditOpts(sNode);
					dmlCondComp.reset(optList, null);
					comp.layout();
				}
			});

			return comp;
		}

		@Override
		protected void okPressed() {
			if (checkField()) {
				super.okPressed();
			}
		}

		private boolean checkField() {
			// A new model is built on each attempt, and operations are checked before the object.
			this.model = new DMLModel();
			List<dbOptListItem> optList = dmlCondComp.getSelectOptList();
			if (optList == null || optList.size() == 0) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("Analyzer.ErrorMessage.NeedChooseOptType"));
				return false;
			}

			this.model.setOptList(optList);

			ITreeNode node = dmlTv.getSelectionNode();
			if (node == null) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("Analyzer.AuditRuleDialog.Title.ModifyAuditRule"));
				return false;
			}
			// The object name comes from the selected node; the schema name comes from the nearest
			// SchemaNode found by walking parents, starting with the node itself.
			String objName = ((DatabaseObject) node.getNodeObject()).getName();
			this.model.setObjName(objName);
			while (node != null && !(node instanceof SchemaNode)) {
				node = node.getParent();
			}
			String schName = ((DatabaseObject) node.getNodeObject()).getName();
			this.model.setSchName(schName);

			return true;
		}

		private DMLModel getModel() {
			return this.model;
		}
	}

	/**
	 * The files chosen on the file page, set by checkField only in mode 4; null before that and in
	 * other modes.
	 */
	public List<String> getFileList() {
		return this.fileList;
	}
}
