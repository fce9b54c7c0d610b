/*
 * Shows audit records in a read-only, left-aligned table of seventeen columns, with each cell's
 * text built by getColumnText from one AuditRecord getter. A static block loads eight
 * operation-code-to-name maps from the audit DAO once, when the class is first initialized. Column
 * 11 searches those maps in a fixed order to turn a numeric operation type into a name. The
 * constructor pairs each localized header with a java.sql.Types code in sqlColumns, which
 * getSqlColumns exposes, and then gives the headers to the base viewer.
 */
package com.norrolix.analyzer.editor;

import com.norrolix.audit.AuditRecord;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAuditDao;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 审计记录浏览表格
 */
class AuditRecordBrowseTableViewer extends CommonTableViewer {

	/**
	 * 操作码/操作名称 Map配置
	 */
	private static HashMap<Integer, String> ddlMap;
	private static HashMap<Integer, String> macMap;
	private static HashMap<Integer, String> othMap;
	private static HashMap<Integer, String> tabMap;
	private static HashMap<Integer, String> viewMap;
	private static HashMap<Integer, String> procMap;
	private static HashMap<Integer, String> trigMap;
	private static HashMap<Integer, String> colMap;

	static {
		// Each map comes from its own argument pair to getAuditOperationMap. An exception here
		// fails class initialization, so no viewer of this class can be created afterwards.
		IAuditDao auditDao = (IAuditDao) DaoFactory.getDao(IAuditDao.class);
		ddlMap = auditDao.getAuditOperationMap(1, 0);
		macMap = auditDao.getAuditOperationMap(1, 2);
		othMap = auditDao.getAuditOperationMap(1, 3);
		tabMap = auditDao.getAuditOperationMap(2, 0);
		viewMap = auditDao.getAuditOperationMap(2, 1);
		procMap = auditDao.getAuditOperationMap(2, 2);
		trigMap = auditDao.getAuditOperationMap(2, 3);
		colMap = auditDao.getAuditOperationMap(2, 4);
	}
	
	/**
	 * 列名
	 */
	private final String[] columnNames = new String[] {
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames0"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames1"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames2"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames_ROLE_ID"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames_ROLE_NAME"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames3"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames_MAC"), 
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames4"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames5"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames6"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames7"), 
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames8"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames9"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames10"), 
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames11"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames12"),
			Messages.getMessage("Analyzer.AuditRecordBrowseForm.AuditRecordBrowseTableViewer.ColumnNames13") };
	
	/**
	 * 列类型
	 */
	private final int[] columnTypes = new int[] { 
			java.sql.Types.INTEGER, // SeqNo  
			java.sql.Types.INTEGER, // UserID 
			java.sql.Types.CHAR, // UserName 
			java.sql.Types.INTEGER, // RoleId
			java.sql.Types.CHAR, // RoleName
			java.sql.Types.CHAR, // Address
			java.sql.Types.CHAR, // mac 
			java.sql.Types.INTEGER, // SchId
			java.sql.Types.CHAR, // SchName
			java.sql.Types.INTEGER, // ObjId
			java.sql.Types.CHAR, // ObjName
			java.sql.Types.CHAR, // OptType
			java.sql.Types.CHAR, // SuccFlag
			java.sql.Types.CHAR, // sql
			java.sql.Types.CHAR, // desc
			java.sql.Types.CHAR, // time
			java.sql.Types.CHAR // bindInfo
	};
	
	/**
	 * 字段对象
	 */
	private final SQLColumn[] sqlColumns = new SQLColumn[columnNames.length];
	
	/**
	 * Returns the field itself, so callers share and can change the column descriptors built in
	 * the constructor.
	 */
	public SQLColumn[] getSqlColumns() {
		return sqlColumns;
	}

	public AuditRecordBrowseTableViewer(Composite parent) {
		super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		// 初始化一些信息
		for (int i = 0; i < sqlColumns.length; i++) {
			// columnNames and columnTypes must keep the same length and order, since sqlColumns is
			// sized from columnNames and each index reads both arrays; a shorter columnTypes would
			// throw ArrayIndexOutOfBoundsException here.
			sqlColumns[i] = new SQLColumn(columnNames[i], columnTypes[i]);
		}
		initTableViewer();
	}

	private void initTableViewer() {
		// Only the headers are passed; the null second argument means no rows are given at this
		// point.
		setElements(columnNames, null);
	}

	/**
	 * The column index follows the order of columnNames and columnTypes; any index not handled
	 * below yields an empty string.
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		AuditRecord model = (AuditRecord) element;
		switch (columnIndex) {
		case 0:
			text = String.valueOf(model.getHpcSeqNo());
			break;
		case 1:
			// An id of -1 is shown as an empty cell instead of "-1"; columns 3, 7 and 9 follow the
			// same rule.
			text = model.getUserId() != -1 ? String.valueOf(model.getUserId()) : "";
			break;
		case 2:
			// Text fields are returned as the getter gives them, so a null name becomes a null
			// cell text.
			text = model.getUserName();
			break;
		case 3:
			text = model.getRoleId() != -1 ? String.valueOf(model.getRoleId()) : "";
			break;
		case 4:
			text = model.getRoleName();
			break;
		case 5:
			text = model.getIp();
			break;
		case 6:
			text = model.getMac();
			break;
		case 7:
			text = model.getSchId() != -1 ? String.valueOf(model.getSchId()) : "";
			break;
		case 8:
			text = model.getSchName();
			break;
		case 9:
			text = model.getObjId() != -1 ? String.valueOf(model.getObjId()) : "";
			break;
		case 10:
			text = model.getObjName();
			break;
		case 11:
			// The maps are searched in the order ddl, mac, oth, tab, col, view, proc, trig, and
			// the first hit wins, so a code present in two maps gets the earlier map's name. A
			// code found in none falls back to its number; for example, a type of 7 that no map
			// holds shows as "7".
			int type = model.getOptType();
			text = ddlMap.get(type);
			if(text == null) {
				text = macMap.get(type);
			}
			if(text == null) {
				text = othMap.get(type);
			}
			if(text == null) {
				text = tabMap.get(type);
			}
			if(text == null) {
				text = colMap.get(type);
			}
			if(text == null) {
				text = viewMap.get(type);
			}
			if(text == null) {
				text = procMap.get(type);
			}
			if(text == null) {
				text = trigMap.get(type);
			}
			if(text == null) {
				text = String.valueOf(model.getOptType());
			}
			break;
		case 12:
			// Only a flag of exactly 0 reads as failure; any other value, including a negative
			// one, reads as success.
			if(model.getSuccFlag() == 0) {
				text =  Messages.getMessage("Analyzer.Value.Fail");
			} else {
				text =  Messages.getMessage("Analyzer.Value.Succ");
			}
			break;
		case 13:
			text = model.getStatement();
			break;
		case 14:
			text = model.getDesc();
			break;
		case 15:
			text = model.getTime();
			break;
		case 16:
			text = model.getBindInfo();
			// The literal text "NULL" is blanked so it shows as an empty cell.
			if(StringUtil.equals(text, "NULL"))
				text = "";
			break;
		default:
			text = "";
			break;
		}
		return text;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * Returning false for every cell keeps the whole table read-only.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	@Override
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}
	
}
