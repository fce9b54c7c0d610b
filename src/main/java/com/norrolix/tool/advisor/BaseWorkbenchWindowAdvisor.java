package com.norrolix.tool.advisor;

import com.norrolix.common.i18n.Messages;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Sets up the window of the programs: its title, size and status line (the navigator writes there).
 */
public class BaseWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public BaseWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setTitle(Messages.getMessage("Analyzer.Application.Title"));
		configurer.setInitialSize(new org.eclipse.swt.graphics.Point(1200, 800));
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
	}
}
