/*
 * Modal picker for files stored in ASM disk groups, listed through the DmASMDLL instance given at
 * construction. An empty path shows the disk groups, and any other path lists the files beneath
 * it. The path box, the home, parent and refresh buttons, Backspace and double-click all navigate
 * through refreshFiles, which records refreshPath, expects doService to run service to fill
 * refreshFiles, and then updates the path box, the parent button and the table. The nested table
 * viewer shares the dialog's helpers and widgets and adds type-ahead search. OK closes the dialog
 * only when every selected row is a file, and callers then read the choice through getSelectFiles.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dmasm.ASMDiskGroup;
import com.norrolix.dmasm.ASMFile;
import com.norrolix.dmasm.DmASMDLL;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * ASM 文件选择框
 *
 */
public class ASMFileDialog extends AbstractDialog {

	/**
	 * Chosen at construction and passed to the table, where it picks SWT.MULTI or SWT.SINGLE.
	 */
	private boolean multiSelection;
	
	private Text pathText;
	private ToolItem homeItem;
	private ToolItem parentItem;
	private ToolItem refreshItem;

	/**
	 * Both constructors overwrite this default with the caller's instance, which service hands to
	 * the static DmASMDLL listing calls.
	 */
	private DmASMDLL asm = new DmASMDLL();
	
	private FileTableViewer fileTv;

	/**
	 * Filled from the table each time OK is pressed; it stays null if OK was never pressed.
	 */
	private Object[] selectFiles;
	
	/**
	 * Directory currently listed, always trimmed; the empty string means the root, where disk
	 * groups are shown.
	 */
	private String refreshPath;
	/**
	 * Rows produced by service for refreshPath, holding ASMDiskGroup objects at the root and
	 * ASMFile objects below it.
	 */
	private Object[] refreshFiles = null;
	
	public ASMFileDialog(DmASMDLL asm) {
		this(asm, false);
	}
	
	public ASMFileDialog(DmASMDLL asm, boolean multiSelection) {
		super(null);
		this.asm = asm;
		this.multiSelection = multiSelection;
	}
	
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("deploy.manager.dialog.remote_file_dialog.shell_text_2"));
		shell.setImage(ImageFactory.getImage(Images.DATABASE));
		shell.setSize(800, 600);
		super.configureShell(shell);
	}
	
	public boolean isHelpAvailable() {
		return false;
	}
	
	/**
	 * The root listing is loaded here, not in the constructor, because refreshFiles writes to
	 * pathText, parentItem and fileTv, which exist only after the dialog area is built.
	 */
	protected void afterCreate() {
		super.afterCreate();		
		this.refreshFiles("");
		this.pathText.setFocus();
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite)super.createDialogArea(parent);
		
		// Five grid columns: the label, the path box spanning three, and the toolbar; the table
		// spans all five on the next row.
		GridLayout rootLayout = new GridLayout(5, false);
		GridData gd;
		rootLayout.marginHeight = 10;
		rootLayout.marginWidth = 10;
		rootLayout.verticalSpacing = 5;
		rootLayout.horizontalSpacing = 5;
		rootComposite.setLayout(rootLayout);		
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		//路径
		Label pathLabel = new Label(rootComposite, SWT.NONE);
		pathLabel.setText(Messages.getMessage("deploy.manager.dialog.remote_file_dialog.path_label_title"));
		pathText = new Text(rootComposite, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
		pathText.setLayoutData(gd);
		
		//按钮
		ToolBar toolBar = new ToolBar(rootComposite, SWT.FLAT | SWT.HORIZONTAL);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		toolBar.setLayoutData(gd);
		new ToolItem(toolBar, SWT.SEPARATOR);
		//返回首页
		this.homeItem = new ToolItem(toolBar, SWT.PUSH);
		this.homeItem.setToolTipText(Messages.getMessage("deploy.manager.dialog.remote_file_dialog.home_item_title"));
		this.homeItem.setImage(ImageFactory.getImage(Images.HOME));
		//上一层
		this.parentItem = new ToolItem(toolBar, SWT.PUSH);
		this.parentItem.setToolTipText(Messages.getMessage("deploy.manager.dialog.remote_file_dialog.parent_item_title"));
		this.parentItem.setImage(ImageFactory.getImage(Images.FOLDER_EXT));
		//刷新
		this.refreshItem = new ToolItem(toolBar, SWT.PUSH);
		this.refreshItem.setToolTipText(Messages.getMessage("deploy.manager.dialog.remote_file_dialog.refresh_item_title"));
		this.refreshItem.setImage(ImageFactory.getImage(Images.REFRESH));
		
		//文件列表
		this.fileTv = new FileTableViewer(rootComposite, this.multiSelection);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 5;
		this.fileTv.getTable().setLayoutData(gd);
		
		this.pathText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					// Enter loads whatever path is typed, so the user can jump straight to a
					// directory such as grp/dir.
					refreshFiles(StringUtil.trimToEmpty(pathText.getText()));
				}
			}
		});
		this.homeItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshFiles("");
			}
		});
		this.parentItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This works from refreshPath, not the text box, so unsubmitted edits in the box
				// are ignored when going up.
				refreshFiles(getParentPath(refreshPath));
			}
		});
		this.refreshItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Unlike the parent button, this reloads the box's current text, so a typed but
				// unsubmitted path is loaded.
				refreshFiles(pathText.getText());
			}
		});
		this.fileTv.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {}
			public void widgetDefaultSelected(SelectionEvent e) {
				//双击选择文件，直接确定
				Object[] selectFiles = fileTv.getSelectionElements();
				if (selectFiles != null && selectFiles.length > 0) {
					if (!isFile(selectFiles[0])) {
						refreshFiles(getName(selectFiles[0], false));
					} else {
						okPressed();
					}
				}
			}
		});
		
		return rootComposite;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.ok"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("common.gui.dialog.abstract_dialog.cancel"), false);
	}
	
	/**
	 * Any empty selection, or any directory or disk group among several selected rows, shows an
	 * error and keeps the dialog open; super.okPressed is reached only when every selected row is
	 * a file.
	 */
	protected void okPressed() {
		selectFiles = this.fileTv.getSelectionElements();				
		if (selectFiles == null || selectFiles.length == 0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("deploy.manager.dialog.remote_file_dialog.please_select_file"));
			return;
		} else {
			for (int i = 0; i < selectFiles.length; i++) {
				if (!isFile(selectFiles[i])) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("deploy.manager.dialog.remote_file_dialog.must_select_file"));
					return;
				}
			}
		}
		super.okPressed();
	}
	
	public Object[] getSelectFiles() {
		return selectFiles;
	}
	
	/**
	 * Returns false after showing the error dialog, in which case the path box, parent button and
	 * table keep their old state; the callers here ignore the result.
	 */
	private boolean refreshFiles(String path) {
		this.refreshPath = StringUtil.trimToEmpty(path);
		Throwable t = this.doService();
		if (t != null) {
			ExceptionDialog.showCommonException(getShell(), Messages.getMessage("deploy.manager.dialog.remote_file_dialog.get_file_list_fail"), t);
			return false;
		}
		// At the root there is no parent, so disabling the button also stops Backspace, which
		// checks isEnabled.
		if (StringUtil.isEmpty(this.refreshPath)) {
			this.parentItem.setEnabled(false);
		} else {
			this.parentItem.setEnabled(true);
		}
		this.pathText.setText(this.refreshPath);
		// A large caret index, which moves the cursor toward the end of the path text.
		this.pathText.setSelection(1000);
		this.fileTv.setElements(this.refreshFiles);
		// Focus moves to the table so that Backspace and type-ahead act on the new listing at
		// once.
		this.fileTv.getTable().forceFocus();
		return true;
	}
	
	/**
	 * An empty path asks for the disk groups and any other path asks for the files under it; any
	 * failure is rethrown as a RuntimeException that carries only the original message.
	 */
	protected void service() {
		try {
			if (StringUtil.isEmpty(this.refreshPath)) {
				this.refreshFiles = DmASMDLL.getRootDir(asm).toArray();
			} else {
				this.refreshFiles =  DmASMDLL.getAsmFiles(asm, this.refreshPath).toArray();
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	private boolean isRootFile(Object element) {
		return element instanceof ASMDiskGroup;
	}
	
	/**
	 * Anything that is not a disk group is cast to ASMFile, so table rows must be one of those two
	 * types; directories fail the dir flag test.
	 */
	private boolean isFile(Object element) {
		if (!isRootFile(element) && !((ASMFile)element).isDir_flag()) {
			return true;
		}
		return false;
	}
	
	/**
	 * With pure set, everything up to the last '/' or '\' is dropped, so "grp/dir/a.dbf" gives
	 * "a.dbf", and a name with no separator is returned whole. Without pure, the full name is
	 * returned, which is the form used as a navigation path.
	 */
	public String getName(Object element, boolean pure) {
		String fullName = StringUtil.trimToEmpty(element instanceof ASMDiskGroup ? ((ASMDiskGroup)element).getGroupName() : ((ASMFile)element).getName());
		if (!pure) {
			return fullName;
		}
		int idx1 = fullName.lastIndexOf('/');
		int idx2 = fullName.lastIndexOf('\\');
		int idx = Math.max(idx1, idx2);
		if (idx < 0) {
			return fullName;
		}
		return fullName.substring(idx + 1);
	}
	
	/**
	 * Cuts at the last '/' or '\': "grp/dir/a" gives "grp/dir", and "grp" gives "", which is the
	 * root.
	 */
	private String getParentPath(String path) {
		int idx1 = path.lastIndexOf('/');
		int idx2 = path.lastIndexOf('\\');
		int idx = Math.max(idx1, idx2);
		if (idx < 0) {
			return "";
		}
		return path.substring(0, idx);
	}

	/**
	 * Inner class that reads the dialog's parentItem, fileTv, isFile and getName, so it only works
	 * inside a built ASMFileDialog.
	 */
	class FileTableViewer extends CommonTableViewer {
		
		/**
		 * Type-ahead state: the characters typed so far and the time of the last key press.
		 */
		private String searchKey = "";
		private long lastKeyPressTime = System.currentTimeMillis();
		
		private final String[] columnNames = {
			Messages.getMessage("deploy.manager.dialog.remote_file_dialog.file_table_viewer.column_names.file_name"),
			Messages.getMessage("deploy.manager.dialog.remote_file_dialog.file_table_viewer.column_names.type"),
			Messages.getMessage("deploy.manager.dialog.remote_file_dialog.file_table_viewer.column_names.modify_time"),
			Messages.getMessage("deploy.manager.dialog.remote_file_dialog.file_table_viewer.column_names.size")
		};
		
		public FileTableViewer(Composite parent, boolean multiSelection) {
			//边框、整行选择、垂直滚动条
			super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | (multiSelection ? SWT.MULTI : SWT.SINGLE));
			initTableViewer();
		}

		private void initTableViewer() {
			// Installs the four column headers with no rows yet; refreshFiles supplies the rows
			// later.
			this.setElements(columnNames, null);			
			getTable().addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					//BackSpace
					if (e.keyCode == SWT.BS && parentItem.isEnabled()) {
						parentItem.notifyListeners(SWT.Selection, null);
						e.doit = false;
						return;
					}
					
					//模糊查询
					boolean extendKey = false;
					long curTime = System.currentTimeMillis();
					// Keys pressed within 200 ms extend the search text, and a longer pause
					// restarts it. For example, "r" and then "e" 150 ms later give "re" with
					// extendKey true; "e" after a 300 ms pause searches for "e" alone.
					if (curTime - lastKeyPressTime > 200) {
						extendKey = false;
						searchKey = String.valueOf(e.character);
					} else {
						extendKey = true;
						searchKey += e.character;
					}
					lastKeyPressTime = curTime;
					search(StringUtil.trimToEmpty(searchKey), true, extendKey);
				}
			});
		}
		
		public int getTableType() {
			return 1;
		}
		
		/**
		 * Wrapping search over the pure names. With row k selected, an extended key scans k to the
		 * end and then 0 to k-1, so a row that still matches keeps its selection. A fresh key
		 * scans k+1 to the end and then 0 to k, which moves to the next match. With no selection,
		 * the first match from the top is used.
		 */
		public void search(String searchKey, boolean fuzzy, boolean extendKey) {
			if (StringUtil.isEmpty(searchKey)) {
				return;
			}
			
			Object[] elements = fileTv.getElements();
			if (elements == null || elements.length == 0) {
				return;
			}
			
			Object[] selElements = fileTv.getSelectionElements();
			if (selElements != null && selElements.length > 0) {
				int objIdx = fileTv.indexOf(selElements[0]);
				for (int i = (extendKey ? objIdx : objIdx + 1); i < elements.length; i++) {
					if (isSearchElement(elements[i], searchKey, fuzzy)) {
						// The selection is cleared first so the match replaces it rather than
						// joining it in multi-select mode.
						fileTv.selectElement(null);
						fileTv.selectElement(elements[i]);
						fileTv.reveal(elements[i]);
						return;
					}
				}
				for (int i = 0; (extendKey ? i < objIdx : i <= objIdx) ; i++) {
					if (isSearchElement(elements[i], searchKey, fuzzy)) {
						fileTv.selectElement(null);
						fileTv.selectElement(elements[i]);
						fileTv.getFocusCell();
						fileTv.reveal(elements[i]);
						return;
					}
				}
			} else {
				for (Object element : elements) {
					if (isSearchElement(element, searchKey, fuzzy)) {
						fileTv.selectElement(null);
						fileTv.selectElement(element);
						fileTv.reveal(element);
						return;
					}
				}
			}
		}

		private boolean isSearchElement(Object element, String searchKey, boolean fuzzy) {
			String name = getName(element, true);
			// Fuzzy matching is a case-insensitive substring test, and the other mode is an exact
			// match; the key listener always asks for fuzzy.
			return fuzzy ? name.toLowerCase().contains(searchKey.toLowerCase()) : StringUtil.equals(name, searchKey);
		}
		
		public boolean isRowHeaderVisible() {
			return false;
		}

		protected Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0) {
				if (isRootFile(element)) {
					return ImageFactory.getImage(Images.DISK);
				} 
				// The icon comes from the file name, with the directory flag passed so that
				// folders get a folder image.
				return ImageFactory.getFileImage(getName(element, true), !isFile(element));
			} else {
				return super.getColumnImage(element, columnIndex);
			}
		}

		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			switch (columnIndex) {
			case 0:
				text = getName(element, true);
				break;
			case 1:
				text = !isFile(element) ? Messages.getMessage("deploy.manager.dialog.remote_file_dialog.file_table_viewer.dir") : Messages.getMessage("deploy.manager.dialog.remote_file_dialog.file_table_viewer.file");
				break;
			case 2:
				// Disk groups have no modify time, so the column stays blank for them.
				text = isRootFile(element) ? "" : ((ASMFile)element).getModifyTime();
				break;
			case 3:
				// Only files show a size, formatted by FileUtil; directories and disk groups leave
				// it blank.
				text = isFile(element) ? FileUtil.getFileSize(((ASMFile)element).getSize()) : "";
				break;
			default:
				break;
			}
			return text;
		}

		/**
		 * Fixed widths apply to name, type and time; the size column uses the base viewer's width.
		 */
		protected int getColumnWidth(int columnIndex) {
			if (columnIndex == 0) {
				return 350;
			} else if (columnIndex == 1) {
				return 70;
			} else if (columnIndex == 2) {
				return 150;
			} else {
				return super.getColumnWidth(columnIndex);
			}
		}

		protected int getColumnStyle(int columnIndex) {
			if (columnIndex == 0 || columnIndex == 2) {
				return SWT.LEFT;
			} else if (columnIndex == 3 ) {
				return SWT.RIGHT;
			} else {
				return super.getColumnStyle(columnIndex);
			}
		}
		
	}
	
}
