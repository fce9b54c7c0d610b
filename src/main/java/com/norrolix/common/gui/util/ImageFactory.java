package com.norrolix.common.gui.util;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Images by key (an Images path in this bundle), loaded once and kept for the program's life.
 */
public class ImageFactory {

	private static ImageRegistry registry;

	public static ImageDescriptor getImageDescriptor(String key) {
		return ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil.getBundle(ImageFactory.class), new Path(key), null));
	}

	public static Image getImage(String key) {
		if (registry == null)
			registry = new ImageRegistry();
		if (registry.getDescriptor(key) == null)
			registry.put(key, getImageDescriptor(key));
		return registry.get(key);
	}

	/** The workbench's folder or file image for a file name. */
	public static Image getFileImage(String fileName, boolean isDirectory) {
		return PlatformUI.getWorkbench().getSharedImages()
				.getImage(isDirectory ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE);
	}
}
