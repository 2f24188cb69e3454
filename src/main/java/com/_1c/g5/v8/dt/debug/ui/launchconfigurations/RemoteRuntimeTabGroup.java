/*
 * Builds the tabs for a remote runtime launch: when the infobase manager supports persistence, the
 * connection tab from the provider plus the standard CommonTab; otherwise only an
 * UnsupportedLaunchTab.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Creates tabs in the Debug Configurations dialog for launching Debug internal application on a remote runtime.
 */
public class RemoteRuntimeTabGroup extends AbstractLaunchConfigurationTabGroup
{
    @Inject
    private IInfobaseManager infobaseManager;
    @Inject
    private Provider<RemoteDebugConnectionTab> remoteDebugConnectionTabProvider;

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode)
    {
        if (infobaseManager.isPersistenceSupported())
        {
            // The connection tab comes from the Guice provider, so its injected fields are filled.
            this.setTabs(new ILaunchConfigurationTab[] { this.remoteDebugConnectionTabProvider.get(),
                                                         new CommonTab() });
        }
        else
        {
            this.setTabs(new ILaunchConfigurationTab[] { new UnsupportedLaunchTab() });
        }
    }
}
