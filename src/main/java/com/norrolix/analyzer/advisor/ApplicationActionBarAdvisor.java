/*
 * Action bar advisor that adds no actions of its own and only passes the configurer to
 * ActionBarAdvisor.
 */
package com.norrolix.analyzer.advisor;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}
}
