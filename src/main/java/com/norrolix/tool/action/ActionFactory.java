package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The standard workbench actions a WorkbenchPartAction can be: each carries the action id, the
 * message key of its text and the name of its shared workbench image.
 */
public final class ActionFactory {

	public static final ActionFactory DELETE = new ActionFactory("org.eclipse.ui.edit.delete",
			"tool.action.action_factory.delete", ISharedImages.IMG_TOOL_DELETE);

	private final String id;

	private final String textKey;

	private final String imageName;

	private ActionFactory(String id, String textKey, String imageName) {
		this.id = id;
		this.textKey = textKey;
		this.imageName = imageName;
	}

	String getId() {
		return id;
	}

	String getText() {
		return Messages.getMessage(textKey);
	}

	ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(imageName);
	}
}
