/*
 * Describes the home page to the workbench as an editor input: its name and tooltip are the
 * localized home title, it has no image, adapters or saved state, and every instance equals every
 * other.
 */
package com.norrolix.manager.editor;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the home editor; all are equal, so the home page opens once.
 */
public class HomeEditorInput implements IEditorInput {

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return Messages.getMessage("Manager.HomeEditor.Title");
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HomeEditorInput;
	}

	@Override
	public int hashCode() {
		// One constant for all instances, keeping hash lookups consistent with equals.
		return HomeEditorInput.class.hashCode();
	}
}
