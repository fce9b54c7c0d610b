/*
 * Workbench advisor that gives every new workbench window an ApplicationWorkbenchWindowAdvisor and
 * names the analyzer perspective as the one the first window opens with.
 */
package com.norrolix.analyzer.advisor;

import com.norrolix.tool.advisor.BaseWorkbenchAdvisor;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends BaseWorkbenchAdvisor {

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    @Override
    public String getInitialWindowPerspectiveId() {
        return "com.norrolix.analyzer.perspective.AnalyzerPerspective";
    }

}
