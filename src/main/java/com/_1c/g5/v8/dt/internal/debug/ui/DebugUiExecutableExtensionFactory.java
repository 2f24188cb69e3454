/*
 * Creates extension-point objects through this plugin's Guice injector, resolving classes against
 * the plugin bundle, so they receive injected dependencies.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com.google.inject.Injector;

import org.eclipse.xtext.ui.guice.AbstractGuiceAwareExecutableExtensionFactory;
import org.osgi.framework.Bundle;

public class DebugUiExecutableExtensionFactory
	extends AbstractGuiceAwareExecutableExtensionFactory
{

	@Override
	protected Bundle getBundle()
	{
		return DebugUiPlugin.getDefault().getBundle();
	}

	@Override
	protected Injector getInjector()
	{
		return DebugUiPlugin.getDefault().getInjector();
	}

}
