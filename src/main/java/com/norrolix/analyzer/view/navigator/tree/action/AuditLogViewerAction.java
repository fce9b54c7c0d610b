/*
 * Opens the audit record browser on log files picked in an AuditRuleDialog in its log-viewer mode.
 * A new AuditRule goes to the dialog, and the editor input then carries it. After a successful
 * open, an editor that was already open for this input is refreshed.
 */
package com.norrolix.analyzer.view.navigator.tree.action;

import com.norrolix.analyzer.dialog.AuditRuleDialog;
import com.norrolix.analyzer.editor.AuditRecordBrowseEditor;
import com.norrolix.analyzer.editor.AuditRecordBrowseEditorInput;
import com.norrolix.audit.AuditRule;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.action.TreeNodeAction;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class AuditLogViewerAction extends TreeNodeAction
{
	public AuditLogViewerAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("Analyzer.AuditLogViewerAction.Text"), treeNode);
	}

	protected void doRun() throws Exception
	{
		AuditRule rule = new AuditRule();
		// mode 4: log viewer
		AuditRuleDialog dialog = new AuditRuleDialog(rule, 4, null);
		if (dialog.open() == Window.OK)
		{
			IEditorPart curEditor = null;
			IWorkbenchPage page = WorkbenchManager.getActivePage();
			// Read before openEditor, so the match below can only hit an editor that existed
			// beforehand; only that editor gets refresh() called.
			IEditorReference[] refs = page.getEditorReferences();
			
			AuditRecordBrowseEditorInput input = new AuditRecordBrowseEditorInput();
			input.setLogfilepathList(dialog.getFileList());
			// The same rule object passed to the dialog goes to the editor, so whatever the dialog
			// set on it reaches the editor.
			input.setAuditRule(rule);
			try
			{
				curEditor = WorkbenchManager.openEditor(input, AuditRecordBrowseEditor.ID, true);
			}
			catch (PartInitException e)
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("Analyzer.ErrorMessage.WindowOpenFail"), e);
				return;
			}
			
			for (IEditorReference ref : refs)
			{
				IEditorPart editorPart = ref.getEditor(false);
				if (editorPart == curEditor)
				{
					AuditRecordBrowseEditor editor = (AuditRecordBrowseEditor)editorPart;
					editor.refresh();
					break;
				}
			}
		}
	}
}
