/*
 * Opens the audit record browser for an analysis chosen in a dialog. The rule comes from the
 * clicked node when it is an AuditRuleNode, and otherwise from the first rule the dialog returns.
 * The log file list always comes from the dialog.
 */
package com.norrolix.analyzer.view.navigator.tree.action;

import com.norrolix.analyzer.dialog.AuditAnalysisDialog;
import com.norrolix.analyzer.editor.AuditRecordBrowseEditor;
import com.norrolix.analyzer.editor.AuditRecordBrowseEditorInput;
import com.norrolix.analyzer.view.navigator.tree.node.AuditRuleNode;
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

public class AuditAnalysisAction extends TreeNodeAction
{
	public AuditAnalysisAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("Analyzer.AuditAnalysisAction.Title"), treeNode);
	}

	protected void doRun()
	{
		// Stays null for any other node, and that null is what the dialog receives.
		AuditRule rule = null;
		if (treeNode instanceof AuditRuleNode)
			rule = (AuditRule)treeNode.getNodeObject();
		AuditAnalysisDialog dialog = new AuditAnalysisDialog(rule);
		if (dialog.open() == Window.OK)
		{
			IEditorPart curEditor = null;
			IWorkbenchPage page = WorkbenchManager.getActivePage();
			// The editor references are read before the editor opens. So the loop below finds the
			// returned editor only if it was already open, and a newly created editor is not
			// refreshed.
			IEditorReference[] refs = page.getEditorReferences();
			
			AuditRecordBrowseEditorInput input = new AuditRecordBrowseEditorInput();
			input.setLogfilepathList(dialog.getFileList());
			if (rule != null)
				input.setAuditRule(rule);
			else
				input.setAuditRule(dialog.getRuleList().get(0));
			try
			{
				curEditor = WorkbenchManager.openEditor(input, AuditRecordBrowseEditor.ID, true);
			}
			catch (PartInitException e)
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("Analyzer.ErrorMessage.WindowOpenFail"), e);
				// The error is shown and no refresh is attempted.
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
