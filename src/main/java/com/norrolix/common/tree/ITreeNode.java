package com.norrolix.common.tree;

/**
 * A node of a lazily loaded tree: the navigator's nodes and those of the schema trees in dialogs.
 */
public interface ITreeNode {

	public Object getNodeObject();

	public ITreeNode getParent();

	public boolean hasChildren();

	/** Loads the children on first use. */
	public ITreeNode[] getChildren();

	public String getText();

	/** Images key of the closed node. */
	public String getCollapseImage();

	/** Images key of the expanded node. */
	public String getExpandImage();
}
