package com.norrolix.common.gui.navigator.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * Base of the navigators' action providers: subclasses build their actions into the registry and
 * declare which of them the view binds as global handlers (refresh, delete ...).
 */
public class ResourceActionProvider extends CommonActionProvider {

	/** Actions by global action id. */
	public static class ActionRegistry {

		private final Map<String, IAction> actions = new HashMap<String, IAction>();

		public void registerAction(String id, IAction action) {
			actions.put(id, action);
		}

		public void removeAction(String id) {
			actions.remove(id);
		}

		public IAction getAction(String id) {
			return actions.get(id);
		}
	}

	protected ActionRegistry actionRegistry = new ActionRegistry();

	protected Set<String> globalActionKeys = new HashSet<String>();

	@Override
	public void init(ICommonActionExtensionSite aSite) {
		super.init(aSite);
		buildActions();
		declareGlobalActionKeys();
	}

	/** Creates the actions and registers them in actionRegistry. */
	protected void buildActions() {
	}

	/** Adds the ids of the registered actions that become global handlers to globalActionKeys. */
	protected void declareGlobalActionKeys() {
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		for (String key : globalActionKeys) {
			IAction action = actionRegistry.getAction(key);
			if (action != null)
				actionBars.setGlobalActionHandler(key, action);
		}
		actionBars.updateActionBars();
	}

	protected ISelection getSelection() {
		return getContext() == null ? StructuredSelection.EMPTY : getContext().getSelection();
	}
}
