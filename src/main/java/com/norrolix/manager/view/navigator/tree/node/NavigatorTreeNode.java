/*
 * Lazily loaded node of the navigator trees. The first getChildren call creates the child list and
 * lets the subclass fill it through addChild inside doLoadChildren, and refresh drops the list so
 * the next getChildren loads again. Only top-level nodes get their viewer, from
 * NavigatorTreeViewer.inputChanged; deeper nodes reach it through their parents.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.tree.IActionFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * A node of the navigators: loads its children once (doLoadChildren) and again on refresh, and
 * offers its context-menu actions.
 */
public class NavigatorTreeNode implements ITreeNode, IActionFactory {

	private final ITreeNode parent;

	protected Object nodeObject;

	/** null until loaded. */
	private List<ITreeNode> children;

	private NavigatorTreeViewer ownerTreeViewer;

	protected IAction separatorAction = new SeparatorAction();

	protected IAction refreshAction = new RefreshAction();

	protected IAction propertyAction = new Action(Messages.getMessage("Manager.NavigatorTreeNode.Property")) {
		@Override
		public void run() {
			property();
		}
	};

	public NavigatorTreeNode(ITreeNode parent, Object nodeObject) {
		this.parent = parent;
		this.nodeObject = nodeObject;
	}

	@Override
	public Object getNodeObject() {
		return nodeObject;
	}

	@Override
	public ITreeNode getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		// True by default, so the tree shows an arrow before anything is loaded; leaf subclasses
		// return false.
		return true;
	}

	/** Adds the children through addChild. */
	protected void doLoadChildren() {
	}

	@Override
	public ITreeNode[] getChildren() {
		// The list exists before doLoadChildren runs, so its addChild calls append to it; an empty
		// result still counts as loaded.
		if (children == null) {
			children = new ArrayList<ITreeNode>();
			doLoadChildren();
		}
		return children.toArray(new ITreeNode[children.size()]);
	}

	public boolean isLoaded() {
		return children != null;
	}

	public void addChild(ITreeNode child) {
		// Adding to an unloaded node marks it loaded, so doLoadChildren would then never run;
		// NavigatorTreeViewer.addNode checks isLoaded before adding.
		if (children == null)
			children = new ArrayList<ITreeNode>();
		children.add(child);
	}

	/** Forgets the children and shows the node anew, loading them again. */
	public void refresh() {
		// Cleared before the viewer refresh, which asks for the children and so reloads them; with
		// no viewer the reload waits for the next getChildren.
		children = null;
		NavigatorTreeViewer viewer = getOwnerTreeViewer();
		if (viewer != null)
			viewer.refresh(this);
	}

	public NavigatorTreeViewer getOwnerTreeViewer() {
		// A root without a viewer yields null.
		if (ownerTreeViewer == null && parent instanceof NavigatorTreeNode)
			return ((NavigatorTreeNode) parent).getOwnerTreeViewer();
		return ownerTreeViewer;
	}

	public void setOwnerTreeViewer(NavigatorTreeViewer ownerTreeViewer) {
		this.ownerTreeViewer = ownerTreeViewer;
	}

	@Override
	public String getText() {
		if (nodeObject instanceof DatabaseObject)
			return ((DatabaseObject) nodeObject).getName();
		return String.valueOf(nodeObject);
	}

	@Override
	public String getCollapseImage() {
		return Images.FOLDER_EXT;
	}

	@Override
	public String getExpandImage() {
		return Images.FOLDER_EXT;
	}

	public IAction[] getSingleActions() {
		return new IAction[0];
	}

	@Override
	public IAction[] getMultiActions() {
		return new IAction[0];
	}

	/** Shows the node's properties; nodes that have none do nothing. */
	public void property() {
	}
}
