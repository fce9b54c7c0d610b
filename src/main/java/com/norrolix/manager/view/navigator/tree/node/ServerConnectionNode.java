package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.model.Database;
import com.norrolix.tool.resource.image.Images;

import java.sql.SQLException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * A server connection (node object: a ServerConnection) that is logged in while it holds a
 * session; the session is also the program's current one.
 */
public class ServerConnectionNode extends NavigatorTreeNode {

	private Session session;

	/** Logs in by opening the node. */
	protected IAction connectAction = new Action(Messages.getMessage("Manager.ServerConnectionNode.Connect")) {
		@Override
		public void run() {
			getOwnerTreeViewer().expandNode(ServerConnectionNode.this, false);
		}
	};

	/** Closes the session and empties the node. */
	protected IAction disconnectAction = new Action(Messages.getMessage("Manager.ServerConnectionNode.Disconnect")) {
		@Override
		public void run() {
			MiscUtil.close(session);
			setSession(null);
			getOwnerTreeViewer().setExpandedState(ServerConnectionNode.this, false);
			refresh();
		}
	};

	public ServerConnectionNode(ITreeNode parent, Object nodeObject) {
		super(parent, nodeObject);
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
		SessionContext.setCurrentSession(session);
	}

	/** Puts the server's database under the session key "DATABASE". */
	public void setDatabaseInfo() {
		try {
			session.put("DATABASE", new Database(session.getConnection().getCatalog()));
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getCollapseImage() {
		return Images.DATABASE;
	}

	@Override
	public String getExpandImage() {
		return Images.DATABASE;
	}
}
