/*
 * Decides what happens when a node in the analyzer navigator tree is clicked or double-clicked,
 * before the base NavigatorTreeViewer expands it. A server connection node with no session goes
 * through a login dialog and a user-type check, and gets the session attached if the check passes.
 * An audit-log-viewer node, or a childless navigator node, runs an action instead of expanding.
 */
package com.norrolix.analyzer.view.navigator.tree;

import com.norrolix.analyzer.view.navigator.AnalyzerNavigator;
import com.norrolix.analyzer.view.navigator.tree.node.AuditLogViewerNode;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.view.navigator.tree.NavigatorTreeViewer;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ServerConnectionNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

public class AnalyzerNavigatorTreeViewer extends NavigatorTreeViewer
{
	/**
	 * Kept so the warning for a rejected login appears on the shell of the composite the viewer
	 * was built in.
	 */
	private Composite parent = null;
	
	public AnalyzerNavigatorTreeViewer(String viewerId, Composite parent, int style)
	{
		super(viewerId, parent, style);
		this.parent = parent;
	}

	/**
	 * Points the base viewer at the analyzer navigator view's ID.
	 */
	protected String getStatusViewId()
	{
		return AnalyzerNavigator.ID;
	}
	
	@Override
	protected boolean canExpand(Object element, boolean isDoubleClick)
	{
		// Every element is cast to ITreeNode, so the tree must hold only such nodes.
		ITreeNode treeNode = (ITreeNode)element;
		if (treeNode instanceof ServerConnectionNode)
		{
			ServerConnectionNode serverConnectionNode = (ServerConnectionNode)treeNode;
			if (serverConnectionNode.getSession() == null)
			{
				// A new session is built from the node's ServerConnection and filled in by the
				// connect dialog. It is attached to the node only after the user check passes.
				Session session = ((ServerConnection)treeNode.getNodeObject()).generateSession();
				ConnectDialog dialog = new ConnectDialog(WorkbenchManager.getActiveShell(),
						session, false, true, false, true);
				if (dialog.open() == Window.OK)
				{
					int userType = session.getSessionMetaData().getUserType();
					boolean invalidUser = false;
					// Example: with BMJ set, user type 0 is rejected and every other type passes.
					// Without BMJ, only type 1 passes. With ZBMM set and BMJ unset, every type
					// passes.
					if(Globals.BMJ){
						invalidUser = userType == 0 ;
					}else{
						invalidUser = userType != 1;
					}
					if(Globals.ZBMM){
						if(Globals.BMJ){
							invalidUser = userType == 0 ;
						}else{
							invalidUser = false;
						}
					}
					if (invalidUser) 
					{
						SimpleMessageDialog.openWarning(parent.getShell(), Messages.getMessage("Analyzer.ErrorMessage.OnlyAuditorCanLogin"));
						// Closing the session here keeps a rejected login from leaving it open,
						// and returning false stops the expansion.
						MiscUtil.close(session);
						return false;
					}
					serverConnectionNode.setSession(session);
					if(Globals.ZBMM){
		            	// The stored connection is reset to the host, port and user name that the
		            	// session holds after the dialog.
		            	Object object = serverConnectionNode.getNodeObject();
		    			if (object instanceof  ServerConnection)
		    			{
		    				ServerConnection serverConnection = (ServerConnection)object;
		    				ServerConnection newServerConnection = new ServerConnection(session.getHost(), session.getPort(), session.getUserName());
		    				serverConnection.reset(newServerConnection);
		    			}
		            }
					// The node becomes the current selection in its own viewer and is refreshed
					// now that its session is set.
					serverConnectionNode.getOwnerTreeViewer().setSelectionNode(serverConnectionNode);
		            serverConnectionNode.refresh();
		            return true;
		        }
				else
		            return false;
			}
		}
		else if (treeNode instanceof AuditLogViewerNode)
		{
			AuditLogViewerNode alvNode = (AuditLogViewerNode)treeNode;
			// The node runs its first single action instead of expanding.
			alvNode.getSingleActions()[0].run();
			return true;
		}
		else if (treeNode instanceof NavigatorTreeNode
				&& (!treeNode.hasChildren()))
		{
			((NavigatorTreeNode)treeNode).property();
			return true;
		}
		// Reached by a server connection node that already has a session, by navigator nodes with
		// children and by any other node type.
		return super.canExpand(element, isDoubleClick);
	}
}
