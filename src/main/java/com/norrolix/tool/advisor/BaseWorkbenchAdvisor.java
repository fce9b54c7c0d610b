package com.norrolix.tool.advisor;

import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * Base of the programs' workbench advisors; each program names its perspective and window advisor.
 */
public abstract class BaseWorkbenchAdvisor extends WorkbenchAdvisor {
}
