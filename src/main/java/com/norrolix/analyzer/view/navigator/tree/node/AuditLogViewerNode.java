/*
 * Leaf node that opens the audit log viewer. It never has children and shows the audit-log image
 * whether it is expanded or collapsed. Its single-selection menu holds one AuditLogViewerAction
 * bound to this node.
 */
package com.norrolix.analyzer.view.navigator.tree.node;

import com.norrolix.analyzer.view.navigator.tree.action.AuditLogViewerAction;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 日志查看节点
 */
public class AuditLogViewerNode extends NavigatorTreeNode {

	/**
	 * @param parent
	 * @param nodeObject
	 */
	public AuditLogViewerNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildren() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IAction[] getMultiActions() {
		// Multi-selection actions come unchanged from the parent class.
		return super.getMultiActions();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCollapseImage() {
		return Images.AUDIT_LOG;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IAction[] getSingleActions() {
		// A new action is built on every call, each time bound to this node.
		return new IAction[] { new AuditLogViewerAction(this) };
	}

}
