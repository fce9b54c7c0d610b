package com.norrolix.manager.view.navigator.tree;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * The navigators' tree: asks canExpand before a node opens (by its arrow, on double-click or by an
 * action), keeps the nodes' expand/collapse images, and shows the selected node in the status line.
 */
public class NavigatorTreeViewer extends CommonViewer {

	public NavigatorTreeViewer(String viewerId, Composite parent, int style) {
		super(viewerId, parent, style);
	}

	/** Id of the view whose status line shows the selection; null for none. */
	protected String getStatusViewId() {
		return null;
	}

	/** Whether element may open now; subclasses may log in, act or refuse instead. */
	protected boolean canExpand(Object element, boolean isDoubleClick) {
		return true;
	}

	/** Opens element (on double-click: opens or closes it) when canExpand allows it. */
	public void expandNode(Object element, boolean isDoubleClick) {
		if (canExpand(element, isDoubleClick) && ((ITreeNode) element).hasChildren())
			setExpandedState(element, !isDoubleClick || !getExpandedState(element));
	}

	@Override
	protected void inputChanged(Object input, Object oldInput) {
		if (input instanceof ITreeNode)
			for (ITreeNode top : ((ITreeNode) input).getChildren())
				((NavigatorTreeNode) top).setOwnerTreeViewer(this);
		super.inputChanged(input, oldInput);
	}

	@Override
	protected void handleTreeExpand(TreeEvent event) {
		Object element = event.item.getData();
		if (!canExpand(element, false)) {
			// The tree has already opened the item; close it again once the event is over.
			getControl().getDisplay().asyncExec(() -> {
				if (!getControl().isDisposed())
					setExpandedState(element, false);
			});
			return;
		}
		super.handleTreeExpand(event);
		setItemImage((TreeItem) event.item, true);
	}

	@Override
	protected void handleTreeCollapse(TreeEvent event) {
		super.handleTreeCollapse(event);
		setItemImage((TreeItem) event.item, false);
	}

	private void setItemImage(TreeItem item, boolean expanded) {
		if (!item.isDisposed() && item.getData() instanceof ITreeNode) {
			ITreeNode node = (ITreeNode) item.getData();
			item.setImage(ImageFactory.getImage(expanded ? node.getExpandImage() : node.getCollapseImage()));
		}
	}

	/** Shows the selected node's text in the status line of the getStatusViewId() view. */
	public void startStatusListener() {
		// After the navigator's own status text, which follows the post-selection too.
		addPostSelectionChangedListener(event -> {
			IViewPart view = getStatusViewId() == null ? null : WorkbenchManager.getView(getStatusViewId());
			ITreeNode[] nodes = getSelectionNodes();
			if (view != null)
				view.getViewSite().getActionBars().getStatusLineManager()
						.setMessage(nodes.length == 1 ? nodes[0].getText() : null);
		});
	}

	public ITreeNode[] getSelectionNodes() {
		List<?> list = getStructuredSelection().toList();
		return list.toArray(new ITreeNode[list.size()]);
	}

	public void setSelectionNode(ITreeNode node) {
		setSelection(new StructuredSelection(node), true);
	}

	/** Shows a node just created under its (NavigatorTreeNode) parent and selects it. */
	public void addNode(ITreeNode node) {
		NavigatorTreeNode parent = (NavigatorTreeNode) node.getParent();
		if (parent.isLoaded()) {
			parent.addChild(node);
			add(parent, node);
			setExpandedState(parent, true);
			setSelectionNode(node);
		} else {
			// Opening the parent loads its children, the new one among them.
			setExpandedState(parent, true);
		}
	}
}
