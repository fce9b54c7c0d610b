package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * A node whose children can be filtered by name: only children whose text contains the filter
 * (ignoring case) are shown.
 */
public class FilterableTreeNode extends NavigatorTreeNode {

	private String filter;

	public FilterableTreeNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public void addChild(ITreeNode child) {
		if (StringUtil.isEmpty(filter) || child.getText().toUpperCase().contains(filter.toUpperCase()))
			super.addChild(child);
	}

	/** Asks for the filter and shows the children anew. */
	public IAction getFilterSettingAction() {
		return new Action(Messages.getMessage("Manager.FilterableTreeNode.FilterSetting")) {
			@Override
			public void run() {
				InputDialog dialog = new InputDialog(WorkbenchManager.getActiveShell(),
						Messages.getMessage("Manager.FilterableTreeNode.FilterSetting"),
						Messages.getMessage("Manager.FilterableTreeNode.FilterLabel"), filter, null);
				if (dialog.open() == Window.OK) {
					filter = dialog.getValue().trim();
					refresh();
				}
			}
		};
	}

	/** Drops the filter; enabled only while one is set. */
	public IAction getFilterRemoveAction() {
		IAction action = new Action(Messages.getMessage("Manager.FilterableTreeNode.FilterRemove")) {
			@Override
			public void run() {
				filter = null;
				refresh();
			}
		};
		action.setEnabled(StringUtil.isNotEmpty(filter));
		return action;
	}
}
