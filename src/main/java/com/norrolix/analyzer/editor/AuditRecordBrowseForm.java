/*
 * Shows audit records in a paged table with a toolbar of first, previous, next and last buttons, a
 * page-number box and a record-count label. Each refreshData call rereads every record from
 * AuditDll into arList and filters it. It then derives totalPageNumber from totalRowCount and
 * pageSize, and fills the table with either the current page slice or all pages at once. The
 * toolbar handlers change curPageNumber, usually set first to true, and call refreshData, which
 * ends in refreshToolBar to reset the button states and labels. The filter criteria stored by
 * setFilterValue take effect only on the next refreshData.
 */
package com.norrolix.analyzer.editor;

import com.norrolix.analyzer.preference.AnalyzerPreference;
import com.norrolix.audit.AuditDll;
import com.norrolix.audit.AuditRecord;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.Globals;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 审计记录浏览窗体
 */
public class AuditRecordBrowseForm {
	/** 第一次执行后的所有记录 **/
	private AuditRecord[] firstData;
	/** first 标识 **/
	private boolean first = true;

	/** 是过滤结果 **/
	private boolean filterResult = false;

	/** 工具条组件 **/
	private Composite toolComp;
	/** 工具条对象 **/
	private ToolBar toolBar;

	/**
	 * Holds the page-number text and the total-pages label. It is hosted by curPageToolItem, whose
	 * width must be recomputed whenever the label text changes.
	 */
	private Composite curPageComp;

	/** 跳转到首页 工具条 **/
	private ToolItem firstToolItem = null;
	/** 跳转到前一页 工具条 **/
	private ToolItem prevToolItem = null;
	/** 当前第几页 **/
	private Text currentPageNumberText = null;
	/** 总页数 **/
	private Label totalPageLabel = null;
	/** 跳转到下一页 工具条 **/
	private ToolItem nextToolItem = null;
	/** 跳转到末页 工具条 **/
	private ToolItem lastToolItem = null;
	/** 显示信息 Label **/
	private Label infoLabel;
	
	/** 当前页容器工具条 **/
	private ToolItem curPageToolItem;
	/** 显示信息容器 工具条 **/
	private ToolItem infoItem;

	
	/** 总页数 **/
	private int totalPageNumber = 1;
	/** 当前页 **/
	private int curPageNumber = 1;

	/**
	 * Record count after filtering from the last getTotalRowCount. It is shown in infoLabel and
	 * used to derive totalPageNumber.
	 */
	private long totalRowCount = 0;
	
	/** 一页的大小 **/
	private int pageSize = AnalyzerPreference.getMaxDisplayRow();

	/** 是否限制展示 **/
	private boolean displayLimit = AnalyzerPreference.isDisplayLimit();
	
	/**
	 * Stays 1 if the session lookup fails. Only the Globals.BMJ branch of getTotalRowCount reads
	 * it.
	 */
	private int userType = 1;
	
	/**区分大小写**/
	private boolean cs;
	/**用户名过滤**/
	private String userName;
	/**模式过滤**/
	private String schemaName;
	/**对象过滤**/
	private String objName;
	/**成功标识**/
	private int succFlag = -1;

	public AuditRecordBrowseForm(Composite parent) {
		try {
			// Any exception is swallowed, so userType keeps its default of 1.
			userType = SessionContext.currentSession().getSessionMetaData().getUserType();
		} catch (Exception e) {
		}
		parent.setLayout(new GridLayout(1, false));
		root = new Composite(parent, SWT.NONE);
		root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		root.setLayout(new GridLayout(1, false));
		Composite comp = new Composite(root, SWT.FILL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout(1, true);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		comp.setLayout(gl);
		// The table viewer must exist before initForm, because refreshData writes records into it.
		arBrowseTableViewer = new AuditRecordBrowseTableViewer(comp);
		arBrowseTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolComp = new Composite(comp, SWT.NONE);
		toolComp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
		// The toolbar must be built before initForm, because refreshData ends in refreshToolBar,
		// which touches these widgets.
		createToolBar(toolComp);
		initForm();
	}

	/** 根容器 **/
	private Composite root;
	public Composite getContent() {
		return root;
	}

	private AuditRecordBrowseTableViewer arBrowseTableViewer;

	/**
	 * Adds the tool items left to right, sets their initial enabled states, runs refreshToolBar
	 * once and only then attaches the listeners. The parent composite comp is returned, not the
	 * toolbar.
	 */
	private Composite createToolBar(Composite comp) {
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		rowLayout.marginRight = 0;
		comp.setLayout(rowLayout);

		toolBar = new ToolBar(comp, SWT.FLAT | SWT.HORIZONTAL);
		RowData rowData = new RowData();
		toolBar.setLayoutData(rowData);

		firstToolItem = new ToolItem(toolBar, SWT.PUSH);
		firstToolItem.setToolTipText(Messages.getMessage("Analyzer.AuditRecordBrowseForm.FirstToolItem.Text"));
		// The images are field initializers, so Java has already loaded them before the
		// constructor body calls this method.
		firstToolItem.setImage(firstEnableImage);
		firstToolItem.setDisabledImage(firstDisableImage);
		firstToolItem.setEnabled(false);

		prevToolItem = new ToolItem(toolBar, SWT.PUSH);
		prevToolItem.setToolTipText(Messages.getMessage("Analyzer.AuditRecordBrowseForm.PrevToolItem.Text"));
		prevToolItem.setImage(prevEnableImage);
		prevToolItem.setDisabledImage(prevDisableImage);
		prevToolItem.setEnabled(false);

		new ToolItem(toolBar, SWT.SEPARATOR);

		curPageComp = new Composite(toolBar, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 2;
		curPageComp.setLayout(gridLayout);

		currentPageNumberText = new NumberTextViewer(curPageComp, SWT.BORDER | SWT.RIGHT | SWT.SINGLE).getControl();
		currentPageNumberText.setText(String.valueOf(curPageNumber));
		// The limit allows 19 digits, but the Enter handler parses with Integer.valueOf. An entry
		// such as 9999999999 therefore fails the parse and the text reverts to the current page.
		currentPageNumberText.setTextLimit(19);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.widthHint = 30;
		currentPageNumberText.setLayoutData(gridData);

		totalPageLabel = new Label(curPageComp, SWT.FLAT);
		gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		totalPageLabel.setLayoutData(gridData);
		totalPageLabel.setText("/" + totalPageNumber);
		
		// A separator item can host a control, but its width is not derived from that control and
		// must be set explicitly.
		curPageToolItem = new ToolItem(toolBar, SWT.SEPARATOR);
		curPageToolItem.setControl(curPageComp);

		curPageToolItem.setWidth(curPageComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		
		new ToolItem(toolBar, SWT.SEPARATOR);

		nextToolItem = new ToolItem(toolBar, SWT.PUSH);
		nextToolItem.setToolTipText(Messages.getMessage("Analyzer.AuditRecordBrowseForm.NextToolItem.Text"));
		nextToolItem.setImage(nextEnableImage);
		nextToolItem.setDisabledImage(nextDisableImage);
		// totalPageNumber is still 1 here, so next and last start disabled until data is loaded.
		nextToolItem.setEnabled(totalPageNumber > 1);

		lastToolItem = new ToolItem(toolBar, SWT.PUSH);
		lastToolItem.setToolTipText(Messages.getMessage("Analyzer.AuditRecordBrowseForm.LastToolItem.Text"));
		lastToolItem.setImage(lastEnableImage);
		lastToolItem.setDisabledImage(lastDisableImage);
		lastToolItem.setEnabled(totalPageNumber > 1);

		Composite infoComposite = new Composite(toolBar, SWT.NONE);
		gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 5;
		infoComposite.setLayout(gridLayout);
		
		infoLabel = new Label(infoComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 300;
		infoLabel.setLayoutData(gridData);
		
		infoItem = new ToolItem(toolBar, SWT.SEPARATOR);
		infoItem.setControl(infoComposite);
		infoItem.setWidth(infoComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		
		toolBar.layout();
		
		// This call runs before any data is loaded, so totalRowCount is still 0 in the label.
		refreshToolBar();

		firstToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				firstPage();
			}
		});
		prevToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				previousPage();
			}
		});
		
		currentPageNumberText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
                    int tmp;
                    try {
                        tmp = Integer.valueOf(currentPageNumberText.getText().trim());
                    } catch (NumberFormatException ex) {
                        // 输入为空或超出范围时恢复当前页
                        currentPageNumberText.setText(String.valueOf(curPageNumber));
                        return;
                    }
                    // Entering the page already shown causes no reload.
                    if (tmp == curPageNumber) {
                        return;
                    }

                    curPageNumber = tmp;
                    // Clamps the entry into the valid range. With 5 pages, an entry of 9 becomes 5
                    // and an entry of 0 becomes 1.
                    if (curPageNumber < 1) {
                        curPageNumber = 1;
                    } else if (curPageNumber > totalPageNumber) {
                    	curPageNumber = totalPageNumber;
                    }

                    currentPageNumberText.setText(String.valueOf(curPageNumber));
                    currentPageNumberText.selectAll();
					// Unlike the buttons, this handler does not set first to true. Every record is
					// still reread from the library.
					refreshData(false, true);
				}
			}
		});
		nextToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				nextPage();
			}
		});
		lastToolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lastPage();
			}
		});
		return comp;
	}

	/**
	 * 初始表单
	 */
	private void initForm() {
		initRecComposite();
	}
	
	/** 初始化记录容器 **/
	private void initRecComposite() {
		// refactor true resets the view to page 1.
		refreshData(true, true);
	}
	
	/**
	 * Full filtered record list from the last getTotalRowCount. getRecords only slices it and
	 * never reads the library.
	 */
	private List<AuditRecord> arList = new ArrayList<AuditRecord>();

	/**
	 * Only stores the criteria. Nothing is reloaded until refreshData runs.
	 */
	public void setFilterValue(boolean cs, String userName, String schemaName, String objName, int succFlag) {
		this.cs = cs;
		this.userName = userName;
		this.schemaName = schemaName;
		this.objName = objName;
		this.succFlag = succFlag;
	}
	
	/** 获得table 模型 的记录总行数 **/
	private long getTotalRowCount() {
		// Both branches read every page until the library returns null, an empty page or throws,
		// and keep the records in arList for getRecords to slice. The BMJ branch ignores the name
		// filters. The other branch keeps only records that pass filter.
		if (Globals.BMJ) {
			arList.clear();
			int page = 1;
			while (true) {
				AuditRecord[] ars = null;
				try {
					ars = AuditDll.dll_audit_get_records(page, pageSize);
				} catch (Exception e) {
					break;
				}
				if (ars == null || ars.length == 0) {
					break;
				}
				for (AuditRecord ar : ars) {
					// Records with one of these two user ids are kept only when userType is 1, and
					// all other records only when userType is 2. Any other userType keeps no
					// records.
					if (ar.getUserId() == 0x03000001 || ar.getUserId() == 0x03000003) {
						if (userType == 1) {
							arList.add(ar);
						}
					} else {
						if (userType == 2) {
							arList.add(ar);
						}
					}
				}
				page++;
			}
			return arList.size();
		} else {
			arList.clear();
			int page = 1;
			while (true) {
				AuditRecord[] ars = null;
				try {
					ars = AuditDll.dll_audit_get_records(page, pageSize);
				} catch (Exception e) {
					break;
				}
				if (ars == null || ars.length == 0) {
					break;
				}
				for (AuditRecord ar : ars) {
					arList.add(ar);
				}
				page++;
			}
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; the
			// clear() at the start of the next refresh would fail otherwise.
			arList = new ArrayList<AuditRecord>(Arrays.asList(filter(arList.toArray(new AuditRecord[0]))));
			return arList.size();
		}
	}

	/**
	 * Copies a window of arList. For example, page 3 with size 50 and 120 records starts at index
	 * 100 and returns 20 records. A page past the end returns an empty array.
	 */
	private AuditRecord[] getRecords(int pageNumber, int pageSize) {
		List<AuditRecord> tarList = new ArrayList<AuditRecord>();
		int idx = (pageNumber - 1) * pageSize;
		for (int i = 0; i < pageSize && idx < arList.size(); i ++, idx ++) {
			tarList.add(arList.get(idx));
		}
		return tarList.toArray(new AuditRecord[0]);
	}

	
	/**
	 * The parameter shadows the arList field. With no name criteria and succFlag -1, the input
	 * array is returned unchanged, null entries included. Otherwise null records are dropped.
	 */
	private AuditRecord[] filter(AuditRecord[] arList) {
		if (StringUtil.isEmpty(objName) && StringUtil.isEmpty(userName) && StringUtil.isEmpty(schemaName) && succFlag == -1) {
			return arList;
		}
		List<AuditRecord> newData = new ArrayList<AuditRecord>();
		for (AuditRecord ar : arList) {
			if (ar != null) {
				if (cs) {
					// A record passes when its trimmed object, user and schema names each contain
					// the matching criterion, and succFlag is -1 or equals the record's flag. An
					// empty criterion matches every value because contains("") is true.
					if (StringUtil.trimToEmpty(ar.getObjName()).contains(objName) && StringUtil.trimToEmpty(ar.getUserName()).contains(userName) && StringUtil.trimToEmpty(ar.getSchName()).contains(schemaName)) {
						if (succFlag == -1) {
							newData.add(ar);
						} else if (ar.getSuccFlag() == succFlag) {
							newData.add(ar);
						}
					}
				} else {
					// The record's fields are upper-cased before the contains test, while the
					// criteria are compared as stored.
					if (StringUtil.trimToEmpty(ar.getObjName()).toUpperCase().contains(objName) && StringUtil.trimToEmpty(ar.getUserName()).toUpperCase().contains(userName) && StringUtil.trimToEmpty(ar.getSchName()).toUpperCase().contains(schemaName)) {
						if (succFlag == -1) {
							newData.add(ar);
						} else if (ar.getSuccFlag() == succFlag) {
							newData.add(ar);
						}
				    }
				}
			}
		}
		return newData.toArray(new AuditRecord[0]);
	}

	public void refreshData(boolean refactor, boolean refreshToolBar) {
		totalRowCount = getTotalRowCount();
		// Ceiling division: 120 rows with pageSize 50 gives (120 + 49) / 50 = 3 pages. 0 rows
		// gives 0, which the next line raises to 1, so an empty result shows page 1 of 1.
		totalPageNumber = (int)((totalRowCount + pageSize - 1) / pageSize);
		if (totalPageNumber == 0) {
			totalPageNumber = 1;
		}
		if (refactor) {
			curPageNumber = 1;
		} else {
			// Pulls the page back when a reload yields fewer pages than before.
			if (curPageNumber > totalPageNumber) {
				curPageNumber = totalPageNumber;
			}
		}
		if (!displayLimit) {
			// The table is emptied first, and each page is then appended in order.
			arBrowseTableViewer.setElements(null);	
            List<AuditRecord> fd = new ArrayList<AuditRecord>();
			for (int i = 1; i <= totalPageNumber; i ++) {
                AuditRecord[] recs = getRecords(i, pageSize);
                // While first is true, every page is gathered so that firstData holds the full
                // list.
                if (first) {
                    fd.addAll(Arrays.asList(recs));
                }
                if (!filterResult) {
					arBrowseTableViewer.add(recs);
                }
			}
			if (first) {
                setFirstData(fd.toArray(new AuditRecord[fd.size()]));
                setFirst(false);
			}
            if (filterResult) {
    			setFilterResult(false);
            }
		} else {
            // Only the current page is sliced and shown.
            AuditRecord[] recs = getRecords(curPageNumber, pageSize);
            if (first) {
				setFirstData(recs);
                setFirst(false);
            }
            if (!filterResult) {
				arBrowseTableViewer.setElements(recs);
            } else {
    			setFilterResult(false);
            }
		}
		if (refreshToolBar) {
			refreshToolBar();
		}
	}

	/** 定位到首页 **/
	private void firstPage() {
		setFirst(true);
		curPageNumber = 1;
		refreshData(false, true);
	}

	/** 跳转到前一页 **/
	private void previousPage() {
		setFirst(true);
		// There is no lower bound here. refreshToolBar disables the previous button on page 1, and
		// refreshData clamps only the upper bound.
		curPageNumber --;
		refreshData(false, true);
	}

	/**
	 * 
	 * next page
	 */
	private void nextPage() {
		setFirst(true);
		// If this goes past the last page, refreshData pulls it back to totalPageNumber.
		curPageNumber ++;
		refreshData(false, true);
	}
	
	/** 跳转到末页 **/
	private void lastPage() {
		setFirst(true);
		// Uses the page count from the previous refresh. refreshData clamps it if the reload
		// yields fewer pages.
		curPageNumber = totalPageNumber;
		refreshData(false, true);
	}
	
	
	/**
	 * 
	 * 根据页信息刷新工具条信息
	 */
	private void refreshToolBar() {
		// With no display limit, all rows are already in the table, so the controls are disabled
		// and show 1/1 with only the total.
		if (!displayLimit) {
			firstToolItem.setEnabled(false);
			prevToolItem.setEnabled(false);
			lastToolItem.setEnabled(false);
			nextToolItem.setEnabled(false);
			currentPageNumberText.setEnabled(false);
			currentPageNumberText.setText("1");
			totalPageLabel.setText("/1");
			infoLabel.setText("(" + Messages.getMessage("Analyzer.AuditRecordBrowseForm.InfoLabel.total", new Object[] { totalRowCount }) + ")");
			
			curPageToolItem.setWidth(curPageComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			toolBar.layout();
			return;
		}
		// On page 1 of 1, both of these tests fail and all four buttons stay disabled.
		if (curPageNumber != 1) {
			firstToolItem.setEnabled(true);
			prevToolItem.setEnabled(true);
		} else {
			firstToolItem.setEnabled(false);
			prevToolItem.setEnabled(false);
		}
		if (curPageNumber != totalPageNumber) {
			lastToolItem.setEnabled(true);
			nextToolItem.setEnabled(true);
		} else {
			lastToolItem.setEnabled(false);
			nextToolItem.setEnabled(false);
		}
		currentPageNumberText.setText(String.valueOf(curPageNumber));
		totalPageLabel.setText("/" + totalPageNumber);
		infoLabel.setText("(" + Messages.getMessage("Analyzer.AuditRecordBrowseForm.InfoLabel.total", new Object[] { totalRowCount }) + ", " + Messages.getMessage("Analyzer.AuditRecordBrowseForm.InfoLabel.page_size", new Object[] { pageSize }) + ")");
		
		// Label text such as "/12" and "/3" has different preferred widths, so the hosting
		// separator is resized before the layout runs.
		curPageToolItem.setWidth(curPageComp.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		
		toolBar.layout();
	}
	
    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isFilterResult() {
        return filterResult;
    }

    public void setFilterResult(boolean filterResult) {
        this.filterResult = filterResult;
    }

    public AuditRecordBrowseTableViewer getArBrowseTableViewer() {
        return arBrowseTableViewer;
    }
    
    public void setArBrowseTableViewer(AuditRecordBrowseTableViewer arBrowseTableViewer) {
        this.arBrowseTableViewer = arBrowseTableViewer;
    }


    public AuditRecord[] getFirstData() {
        return firstData;
    }

    public void setFirstData(AuditRecord[] firstData) {
        this.firstData = firstData;
    }

	private final Image firstEnableImage = ImageFactory.getImage(Images.FIRST_PAGE);

	private final Image firstDisableImage = ImageFactory.getImage(Images.FIRST_PAGE_DISABLED);

	private final Image prevEnableImage = ImageFactory.getImage(Images.PREVIOUS_PAGE);

	private final Image prevDisableImage = ImageFactory.getImage(Images.PREVIOUS_PAGE_DISABLED);
	
	private final Image nextEnableImage = ImageFactory.getImage(Images.NEXT_PAGE);

	private final Image nextDisableImage = ImageFactory.getImage(Images.NEXT_PAGE_DISABLED);

	private final Image lastEnableImage = ImageFactory.getImage(Images.LAST_PAGE);

	private final Image lastDisableImage = ImageFactory.getImage(Images.LAST_PAGE_DISABLED);

}
