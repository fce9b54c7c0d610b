/*
 * Shows the audit records of one analysis and lets the user filter them by user, schema, object
 * name and result, reset the filter, copy the analysed log files to another directory, run the
 * rule analysis again and export the table. createPartControl builds a filter bar, then an
 * AuditRecordBrowseForm under it whose table viewer backs both the export action and the context
 * menu. The filter controls feed the form through setFilterValue followed by refreshData. The
 * session captured at construction decides whether the copy button exists. When this editor
 * closes, a page part listener ends the analysis in AuditDll.
 */
package com.norrolix.analyzer.editor;

import com.norrolix.analyzer.dialog.AuditRuleDialog;
import com.norrolix.audit.AuditDll;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.ExportAction;
import com.norrolix.tool.action.TableExportAction;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.editor.EditorPartBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class AuditRecordBrowseEditor extends EditorPartBase implements ISessionProvider {

    public static final String ID = "com.norrolix.analyzer.editor.AuditRecordBrowseEditor";

    private Label userLabel;
    private Text userNameText;
    private Label schemaLabel;
    private Text schemaNameText;
    private Label objLabel;
    private Text objNameText;
    private Label resultLabel;
    private Combo resultCombo;
    private Button csButton;
    private Button bt_search;
    private Button bt_reset;
    private Button bt_copy;

    private AuditRecordBrowseForm arForm;
    private AuditRecordBrowseTableViewer arTv;
    /**
     * Taken from SessionContext once, when the editor is constructed, and returned unchanged by
     * getSession for the editor's whole life.
     */
    private Session session;

    private AuditRuleResetAnalysisAction resetAction;
    private ExportAction exportAction;

    public AuditRecordBrowseEditor() {
        session = SessionContext.currentSession();
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        // The listener is registered on the whole page, so partClosed ends the analysis only when
        // this editor is the part that closes, and then removes the listener.
        site.getPage().addPartListener(new IPartListener() {

            @Override
            public void partActivated(IWorkbenchPart part) {
            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
            }

            public void partClosed(IWorkbenchPart part) {
                if (part == AuditRecordBrowseEditor.this) {
                    AuditDll.dll_audit_ananyze_end();
                    site.getPage().removePartListener(this);
                }
            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
            }

            @Override
            public void partOpened(IWorkbenchPart part) {
            }
        });
    }

    public Session getSession() {
        return session;
    }

    /**
     * Depends on arForm, so it is usable only after createPartControl; the copy handler gets its
     * shell from here.
     */
    protected Control getControl() {
        return arForm.getContent();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {

    }

    @Override
    public void doSaveAs() {
    }

    /**
     * Records are only viewed, so nothing is ever dirty and the save methods above do nothing.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        // The input must be an AuditRecordBrowseEditorInput, or the cast throws before any control
        // is built.
        AuditRecordBrowseEditorInput input = (AuditRecordBrowseEditorInput) this.getEditorInput();
        this.setPartName(input.getName());

        GridLayout gl;
        GridData gd;
        GridData gd2;

        // Twelve columns fit the full filter row on one line: four label and field pairs make
        // eight cells, plus the case check box and the search, reset and copy buttons; on a RAC
        // session the copy button is missing and the row holds eleven controls.
        gl = new GridLayout(12, false);
        gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);

        Composite comp = new Composite(parent, SWT.BORDER);
        comp.setLayout(gl);
        comp.setLayoutData(gd2);

        // This one GridData is set on the three text fields and the combo, so any change to it
        // resizes all four.
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalSpan = 1;
        gd.widthHint = 50;

        userLabel = new Label(comp, SWT.NONE);
        userLabel.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.UserLabel.Text"));
        userNameText = new Text(comp, SWT.BORDER);
        userNameText.setLayoutData(gd);

        schemaLabel = new Label(comp, SWT.NONE);
        schemaLabel.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.SchemaLabel.Text"));
        schemaNameText = new Text(comp, SWT.BORDER);
        schemaNameText.setLayoutData(gd);

        objLabel = new Label(comp, SWT.NONE);
        objLabel.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.ObjLabel.Text"));
        objNameText = new Text(comp, SWT.BORDER);
        objNameText.setLayoutData(gd);

        resultLabel = new Label(comp, SWT.NONE);
        resultLabel.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.ResultLabel.Text"));
        // Read-only, so its text is always one of the three entries added next, with entry 0 being
        // the All value.
        resultCombo = new Combo(comp, SWT.READ_ONLY);
        resultCombo.add(Messages.getMessage("Analyzer.Value.All"));
        resultCombo.add(Messages.getMessage("Analyzer.Value.Succ"));
        resultCombo.add(Messages.getMessage("Analyzer.Value.Fail"));
        resultCombo.select(0);
        resultCombo.setLayoutData(gd);

        csButton = new Button(comp, SWT.CHECK);
        csButton.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.Bt_casesence.Text"));

        bt_search = new Button(comp, SWT.PUSH);
        bt_search.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.Bt_search.Text"));
        bt_reset = new Button(comp, SWT.PUSH);
        bt_reset.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.Bt_reset.Text"));

        // Copying log files is offered only when the session is not RAC; bt_copy stays null
        // otherwise, and that is checked before its listener is added.
        if (!session.getSessionMetaData().isRac()) {
            bt_copy = new Button(comp, SWT.PUSH);
            bt_copy.setText(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.Bt_backup.Text"));
        }

        bt_search.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // With the box unchecked, each field is uppercased before trimming, so " scott "
                // becomes "SCOTT"; with it checked, the text keeps its case, e.g. "Scott".
                boolean cs = csButton.getSelection();

                String userName =
                        StringUtil.trimToEmpty(cs ? userNameText.getText() : userNameText.getText().toUpperCase());
                String schemaName =
                        StringUtil.trimToEmpty(cs ? schemaNameText.getText() : schemaNameText.getText().toUpperCase());
                String objName =
                        StringUtil.trimToEmpty(cs ? objNameText.getText() : objNameText.getText().toUpperCase());
                // The result is matched by the combo's localized text: All gives -1, Succ gives 1,
                // and anything else, which can only be Fail, gives 0.
                int succFlag;
                if (resultCombo.getText().equalsIgnoreCase(Messages.getMessage("Analyzer.Value.All")))
                    succFlag = -1;
                else if (resultCombo.getText().equalsIgnoreCase(Messages.getMessage("Analyzer.Value.Succ")))
                    succFlag = 1;
                else
                    succFlag = 0;

                arForm.setFilterValue(cs, userName, schemaName, objName, succFlag);
                arForm.refreshData(false, true);
            }
        });

        bt_reset.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                userNameText.setText("");
                schemaNameText.setText("");
                objNameText.setText("");
                resultCombo.select(0);
                csButton.setSelection(false);
                // Reset clears the form's filter too, and puts the first loaded data back before
                // refreshing.
                arForm.setFilterValue(false, "", "", "", -1);
                arForm.getArBrowseTableViewer().setElements(arForm.getFirstData());
                arForm.refreshData(false, true);

            }
        });

        if (bt_copy != null) {
            bt_copy.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The shell comes from the form's content, which exists because this listener
                    // only runs after createPartControl has built it.
                    final Shell shell = getControl().getShell();
                    DirectoryDialog dialog = new DirectoryDialog(shell);
                    // Cancelling the dialog gives no path, and nothing happens when the trimmed
                    // path is empty.
                    String dir = StringUtil.trimToEmpty(dialog.open());
                    if (StringUtil.isNotEmpty(dir)) {
                        final File dirFile = new File(dir);
                        final List<File> logFileList = new ArrayList<File>();
                        try {
                            // Every log path is checked before any copy begins. If the chosen
                            // directory, after canonical resolution, is the parent of any log
                            // file, an error is shown and nothing is copied, since each copy keeps
                            // the file's name and would target the source itself. An IOException
                            // while resolving the paths also stops with no copy.
                            List<String> logList =
                                    ((AuditRecordBrowseEditorInput) getEditorInput()).getLogfilepathList();
                            for (String file : logList) {
                                File logFile = new File(file);
                                if (StringUtil.equals(logFile.getParentFile().getCanonicalPath(),
                                        dirFile.getCanonicalPath())) {
                                    SimpleMessageDialog.openError(shell,
                                            Messages.getMessage("Analyzer.AuditRecordBrowseEditor.error.invalid_dir"));
                                    return;
                                }
                                logFileList.add(logFile);
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return;
                        }
                        ProgressDialog.runWithProgress(shell, new ProgressDialog.Task() {
                            // Cleared by setCanceled and tested before each file, so a cancel lets
                            // the file in progress finish and leaves files already copied in
                            // place.
                            private boolean run = true;

                            @Override
                            public void run() throws IOException {
                                for (File logFile : logFileList) {
                                    if (!run)
                                        break;
                                    FileUtil.copy(logFile, new File(dirFile, logFile.getName()));
                                }
                            }

                            @Override
                            public void handleException(Throwable t) {
                                ExceptionDialog.showException(shell,
                                        Messages.getMessage("Analyzer.AuditRecordBrowseEditor.error.backup_fail"), t);
                            }

                            public String getTitle() {
                                return Messages.getMessage("Analyzer.AuditRecordBrowseEditor.title.backup");
                            }

                            @Override
                            public String getName() {
                                return Messages.getMessage("Analyzer.AuditRecordBrowseEditor.name.backup");
                            }

                            @Override
                            public void setCanceled(boolean isCanceled) {
                                super.setCanceled(isCanceled);
                                this.run = false;
                            }
                        });
                    }
                }
            });
        }

        // The form is created after the filter bar in the same parent, and the listeners above
        // only reach arForm when clicked, by which time it is set.
        arForm = new AuditRecordBrowseForm(parent);
        arTv = arForm.getArBrowseTableViewer();

        resetAction = new AuditRuleResetAnalysisAction();

        // 导出设置
        exportAction = new TableExportAction(arTv, false) {
            @Override
            protected boolean isColumnTypeString(CommonTableViewer tv, Object element, int column) {
                return SQLUtil.isStringValue(AuditRecordBrowseEditor.this.arTv.getSqlColumns()[column].getType());
            }
        };

        // This must come after arTv, resetAction and exportAction are assigned, because the menu
        // is built from all three.
        hookContextMenu();

        // The help context id is com.norrolix.analyzer.AuditRecordBrowseEditor.
        WorkbenchManager.setHelp(parent, "com.norrolix.analyzer." + "AuditRecordBrowseEditor");
    }

    private void hookContextMenu() {
        // The menu lists the reset action, a separator and export, and is attached to the table
        // itself.
        MenuManager menuMgr = new MenuManager("#PopupMenu");

        menuMgr.add(resetAction);
        menuMgr.add(new Separator());
        menuMgr.add(exportAction);

        Composite comp = arTv.getTable();

        Menu menu = menuMgr.createContextMenu(comp);
        comp.setMenu(menu);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // This is re-evaluated each time the menu opens, so export is enabled only when
                // the table has at least one row.
                exportAction.setEnabled(arTv.getElementCount() > 0);
            }
        });
    }

    public AuditRecordBrowseForm getArForm() {
        return arForm;
    }

    public void refresh() {
        // Unlike search and reset, which pass false first, this passes true to refreshData.
        arForm.refreshData(true, true);
    }

    /**
     * Reopens rule analysis for the rule and log files held by the editor input.
     */
    class AuditRuleResetAnalysisAction extends ActionBase {
        public AuditRuleResetAnalysisAction() {
            super(Messages.getMessage("Analyzer.AuditRecordBrowseEditor.AuditRuleResetAnalysisAction.Text"));
        }

        @Override
        public void run() {
            AuditRecordBrowseEditorInput input =
                    (AuditRecordBrowseEditorInput) AuditRecordBrowseEditor.this.getEditorInput();
            AuditRule rule = input.getAuditRule();
            List<String> fileList = input.getLogfilepathList();
            AuditRuleDialog dialog = new AuditRuleDialog(rule, 4, fileList);

            // The table is refreshed and the dialog's file list stored on the input only on OK, so
            // later copies use the new files; the refresh runs before the list is replaced.
            if (dialog.open() == Window.OK) {
                AuditRecordBrowseEditor.this.refresh();
                input.setLogfilepathList(dialog.getFileList());
            }
        }
    }
}
