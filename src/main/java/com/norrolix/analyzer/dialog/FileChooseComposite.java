/*
 * Collects a list of audit log file paths in a one-column table, where the user adds files one at
 * a time, by scanning a local directory (non-RAC sessions only), or by browsing ASM storage (RAC
 * sessions). The session's RAC flag is read once in the constructor and decides which buttons
 * exist and which browser the add button opens. After changing the table, each add and delete
 * handler calls the shared table selection listener directly with a null event, so the delete
 * button's enabled state follows the selection. Callers seed the table with setFileList and read
 * the paths back with getFileList.
 */
package com.norrolix.analyzer.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dmasm.DmASMDLL;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

class FileChooseComposite extends Composite {

	private Label fileLabel;

	private FileTableViewer fileTv;

	private Button includeChildDirBtn;

	private Button addDirBtn;
	
	private Button addBtn;
	
	private Button delBtn;
	
	/**
	 * Last directory the user picked. It is static, so every instance shares it, and it becomes
	 * the starting folder of both dialogs on non-Windows systems.
	 */
	private static String initPath;
	
	private Session session;
	
	/**
	 * Set once from the session metadata. When true, the directory buttons are not built and the
	 * add button browses ASM instead of the local file system.
	 */
	private boolean rac;
	
	/**
	 * Static ASM connection shared by all instances and reused after the first successful login.
	 * It is reset to null after a failed login, so the next click tries again.
	 */
	public static DmASMDLL asm = null;
	
	public FileChooseComposite(Composite parent, Session session) {
		super(parent, SWT.FILL);
		this.session = session;
		// Must be read before createComposite, which branches on it.
		this.rac = this.session.getSessionMetaData().isRac();
		createComposite();
	}
	
	private void createComposite() {
		GridLayout gl = new GridLayout(2, false);
		this.setLayout(gl);
		
		this.fileLabel = new Label(this, SWT.NONE);
		this.fileLabel.setText(Messages.getMessage("Analyzer.AuditAnalysisDialog.FileChooseComposite.FileLabel.Text"));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		this.fileLabel.setLayoutData(gd);
		
		this.fileTv = new FileTableViewer(this);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		this.fileTv.getTable().setLayoutData(gd);
		
		Composite btnComp = new Composite(this, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		btnComp.setLayoutData(gd);
		gl = new GridLayout(5, false);
		btnComp.setLayout(gl);
		
		Label vLabel = new Label(btnComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		vLabel.setLayoutData(gd);
		
		// On RAC sessions these two buttons stay null, which is why the directory listener below
		// is registered only when addDirBtn is non-null.
		if(!this.rac){
			this.includeChildDirBtn = new Button(btnComp, SWT.CHECK);
			this.includeChildDirBtn.setText(Messages.getMessage("Analyzer.AuditAnalysisDialog.FileChooseComposite.IncludeChildDirBtn.Text"));
			this.addDirBtn = new Button(btnComp, SWT.PUSH);
			this.addDirBtn.setText(Messages.getMessage("Analyzer.AuditAnalysisDialog.FileChooseComposite.AddDirBtn.Text"));
		}
		
		this.addBtn = new Button(btnComp, SWT.PUSH);
		this.addBtn.setText(Messages.getMessage("Analyzer.AuditAnalysisDialog.FileChooseComposite.AddBtn.Text"));
		
		this.delBtn = new Button(btnComp, SWT.PUSH);
		this.delBtn.setText(Messages.getMessage("Analyzer.AuditAnalysisDialog.FileChooseComposite.DelBtn.Text"));
		this.delBtn.setEnabled(false);
		
		// Enables delete only while at least one row is selected. Other handlers call it with a
		// null event, so it must not read its argument.
		SelectionAdapter fileTvListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = fileTv.getSelectionElements();
				if(objs != null && objs.length != 0){
					delBtn.setEnabled(true);
				}else{
					delBtn.setEnabled(false);
				}				
			}
			
		};
		
		this.fileTv.addSelectionListener(fileTvListener);
		
		if(addDirBtn != null){
			this.addDirBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					DirectoryDialog dialog = new DirectoryDialog(getShell());
					// The last directory is restored except on Windows.
					if(SystemUtil.getOS() != SystemUtil.OS_WINDOWS && initPath != null){
						dialog.setFilterPath(initPath);
					}
					// A cancelled dialog leaves dirPath empty, so nothing is collected and only
					// the selection refresh runs.
					String dirPath = StringUtil.trimToEmpty(dialog.open());
					if(!StringUtil.isEmpty(dirPath)){
						initPath = dirPath;
					}
					boolean includeChildDir = includeChildDirBtn.getSelection();
					List<FileModel> modelList = new ArrayList<FileModel>();
					modelList.addAll(getModelList(dirPath, includeChildDir));
					// Paths already in the table are skipped by existFileModel, which compares
					// them ignoring case. The whole found list is still passed to selectElements.
					for (FileModel logFileModel : modelList) {
						if(!fileTv.existFileModel(logFileModel.getLogFilePath()))
							fileTv.addModel(logFileModel);
					}
					fileTv.selectElements(modelList.toArray());
					fileTvListener.widgetSelected(null);	
				}
	
				// Recursively gathers matching files under dirPath, descending into subdirectories
				// only when includeChildDir is set. A missing directory gives an empty list. An
				// exception is shown in an error dialog, and what was gathered so far is returned.
				private List<FileModel> getModelList(String dirPath,	boolean includeChildDir) {
					List<FileModel> modelList = new ArrayList<FileModel>();
					if(StringUtil.isNotEmpty(dirPath)){
						try {
							File dir = new File(dirPath);
							if(!dir.exists()){
								return modelList;
							}
							File[] logFiles = dir.listFiles();
							for (File logFile : logFiles) {
								if(logFile.isFile() && isNormalAuditLogFile(logFile)){
									modelList.add(new FileModel(logFile.getAbsolutePath()));
								}else if(logFile.isDirectory() && includeChildDir){
									modelList.addAll(getModelList(logFile.getAbsolutePath(), includeChildDir));
								}
							}
						} catch (Exception e1) {
							ExceptionDialog.openError(getShell(), "", e1);
						}
					}
					return modelList;
				}
	
				// For example, AUDIT_1.log is accepted, while AUDIT_RT1.log and AUDIT_1.txt are
				// rejected.
				private boolean isNormalAuditLogFile(File logFile) {
					String fileName = logFile.getName();
					if(fileName == null){
						return false;
					}
					if(fileName.startsWith("AUDIT_") && ! fileName.startsWith("AUDIT_RT") && fileName.endsWith(".log")){
						return true;
					}else{
						return false;
					}
				}
			});
		}

		this.addBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the shared ASM connection lazily, in this order: init, allocate
				// connection, connect to the session host on the RAC ASM port. On failure it
				// closes the half-opened connection, ignores errors from that cleanup, clears asm
				// and shows the error, so no browser opens.
				if(rac){
					if(asm == null){
						asm = new DmASMDLL();
						try {
							asm.asm_sys_init();
							asm.asm_alloc_con();
							asm.asm_connect("ASMSYS", "<asm-password>", session.getHost(), session.getSessionMetaData().getRacAsmPort());					
						} catch (Exception ee) {
							try {
								asm.asm_close_con();
								asm.asm_sys_deinit();
							} catch (Exception e1) {}
							asm = null;
							SimpleMessageDialog.openError(getShell(), "ASM login fail!", ee);
							return;
						}
					}
					ASMFileDialog dialog = new ASMFileDialog(asm, true);
					if (dialog.open() == Dialog.OK) {
						Object[] files = dialog.getSelectFiles();
						// The table elements are re-read for each file, so a file added earlier in
						// this loop is found again. If i reaches objs.length, no row has exactly
						// this path and a new model is added. In either case that row is selected.
						for(Object file : files){
							String filePath = dialog.getName(file, false);
							FileModel model = null;
							Object[] objs = fileTv.getElements();
							int i = 0;
							for(i = 0; i < objs.length ; i++){
								model = (FileModel)objs[i];
								if(StringUtil.equals(model.getLogFilePath(), filePath)){
									break;
								}
							}
							if(i == objs.length){			
								model = new FileModel(filePath);
								fileTv.addModel(model);
							}
							fileTv.selectElement(model);
						}
						fileTvListener.widgetSelected(null);
					}
				}else{
					FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
					// Only one file can be picked, and the filter shows only .log files.
					dialog.setFilterExtensions(new String[]{"*.log"});
					if(SystemUtil.getOS() != SystemUtil.OS_WINDOWS && initPath != null){
						dialog.setFilterPath(initPath);
					}
					String filePath = StringUtil.trimToEmpty(dialog.open());
					if(StringUtil.isNotEmpty(filePath)){
						File file = new File(filePath);
						// Remembers the chosen file's folder for the next dialog.
						initPath = file.getParentFile().getAbsolutePath();
					}
					if(StringUtil.isNotEmpty(filePath)){
						FileModel model = null;
						Object[] objs = fileTv.getElements();
						int i = 0;
						for(i = 0; i < objs.length ; i++){
							model = (FileModel)objs[i];
							if(StringUtil.equals(model.getLogFilePath(), filePath)){
								break;
							}
						}
						if(i == objs.length){
							model = new FileModel(filePath);
							fileTv.addModel(model);
						}
						fileTv.selectElement(model);
					}
					// Runs even when the dialog was cancelled, so the delete button still matches
					// the selection.
					fileTvListener.widgetSelected(null);
				}				
			}
			
		});
		
		this.delBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] objs = fileTv.getSelectionElements();
				if(objs == null || objs.length == 0){					
					return;
				}
				// The index is taken before removal. Afterwards the row above it is selected, or
				// row 0 if it was at the top. For example, if the first selected element sat at
				// row 3, row 2 is selected afterwards.
				int firstIndex = fileTv.indexOf(objs[0]);
				fileTv.removeModels(objs);
				if(firstIndex == 0)
					fileTv.setSelection(0);
				else
					fileTv.setSelection(firstIndex - 1);
				fileTvListener.widgetSelected(null);
			}
			
		});
	}
	
	/**
	 * Replaces the table contents with one model per path. A null or empty list leaves the table
	 * unchanged rather than clearing it.
	 */
	public void setFileList(List<String> fileList){
		if(fileList == null || fileList.size() == 0)
			return;
		Object[] objs = new Object[fileList.size()];
		for(int i = 0; i < objs.length; i++){
			objs[i] = new FileModel(fileList.get(i));
		}
		this.fileTv.setElements(objs);
	}
	
	/**
	 * Returns the paths in table order. Every element is cast to FileModel.
	 */
	public List<String> getFileList(){
		List<String> fileList = new ArrayList<String>();
		Object []objs = fileTv.getElements();
		for(Object obj : objs){
			FileModel model = (FileModel)obj;
			fileList.add(model.getLogFilePath());
		}
		return fileList;
	}
	
	/**
	 * Row object holding one log file path, which is also the text of the table's single column.
	 */
	class FileModel{
		
		private String logFilePath;
		
		public FileModel(String logfilepath){
			this.setLogFilePath(logfilepath);
		}
		
		public void setLogFilePath(String logFilePath) {
			this.logFilePath = logFilePath;
		}

		public String getLogFilePath() {
			return logFilePath;
		}
		
	}

	/**
	 * Multi-select, read-only, single-column table of FileModel rows without a row header.
	 */
	class FileTableViewer extends CommonTableViewer{

		private final String[] columnNames = {
				Messages.getMessage("Analyzer.AuditAnalysisDialog.FileTableViewer.ColumnNames1")};
			
		public FileTableViewer(Composite parent) {
			super(parent, SWT.FULL_SELECTION|SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
			initTableViewer();
		}
		
		private void initTableViewer() {
			setElements(this.columnNames, null);
		}
		
		public boolean existFileModel(String path){
			// Scans the inherited elements field and matches paths ignoring case.
			for(Object element : elements){
				FileModel model = (FileModel)element;
				if(StringUtil.equalsIgnoreCase(model.getLogFilePath(), path)){
					return true;
				}
			}
			return false;
		}
		
		public void addModel(Object model){
			this.add(model);
			// Each added row also becomes selected.
			this.selectElement(model);
		}
		
		public void removeModels(Object[] models){
			this.remove(models);
		}
		
		protected Object getColumnText(Object element, int columnIndex) {
			FileModel model = (FileModel) element;
			return model.getLogFilePath();
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}
		
		@Override
		protected int getColumnWidth(int columnIndex) {
			// Widens the inherited width: a base of 100 gives 30 + 300 = 330.
			return 30 + 3 * super.getColumnWidth(columnIndex);
		}
		@Override
		protected int getColumnStyle(int columnIndex) {
			return SWT.LEFT;
		}
		
	}
}
