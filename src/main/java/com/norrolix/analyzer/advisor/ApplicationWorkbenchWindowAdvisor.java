/*
 * Window advisor that supplies the empty action bar advisor and lets the window close without
 * asking. Once the window is created and the base setup has run, it opens the home editor if the
 * manager preference asks for it.
 */
package com.norrolix.analyzer.advisor;

import com.norrolix.manager.editor.HomeEditorInput;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.advisor.BaseWorkbenchWindowAdvisor;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * 工作台布局设置类
 * 
 */
public class ApplicationWorkbenchWindowAdvisor extends BaseWorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}
	
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}
		
	/**
	 * Returning true lets the shell close with no confirmation step.
	 */
	public boolean preWindowShellClose() {
		return true;
	}
	
	@Override
	public void postWindowCreate() {
		super.postWindowCreate();
		// This runs after super.postWindowCreate so the window exists before the editor opens; if
		// the editor fails to open, the trace is printed and the window stays up.
		if (ManagerPreference.isShowHomeEditor()) {
			try {
				WorkbenchManager.openEditor(new HomeEditorInput(), "com.norrolix.manager.editor.HomeEditor", true);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
	
}
