package com.norrolix.common.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Small SWT helpers: scrolled pages and centred shells.
 */
public class SWTUtility {

	/**
	 * Makes the scrolled composite fill its parent's grid cell and returns a new content composite
	 * with a GridLayout; fill it, then call setScrolledCompositeContent.
	 */
	public static Composite initScrolledComposite(ScrolledComposite scrolledComposite) {
		if (scrolledComposite.getParent().getLayout() instanceof GridLayout) {
			scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		Composite content = new Composite(scrolledComposite, SWT.NONE);
		content.setLayout(new GridLayout());
		return content;
	}

	/** Shows the filled content; it scrolls when the composite is smaller than its preferred size. */
	public static void setScrolledCompositeContent(ScrolledComposite scrolledComposite, Composite content) {
		scrolledComposite.setContent(content);
		scrolledComposite.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/** Centres the shell on its parent shell, or on the primary monitor when it has none. */
	public static void centerShell(Shell shell) {
		Rectangle area = shell.getParent() != null ? shell.getParent().getBounds()
				: shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle bounds = shell.getBounds();
		shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
	}
}
