/* Stand-in (stubs/host): the tabs of the host's local runtime-client launch type, which uses the debug UI's public debug-server tab. */
package com._1c.g5.v8.dt.stubs.host;

import com._1c.g5.v8.dt.debug.ui.launchconfigurations.DebugConnectionTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * The debug server choice (DebugConnectionTab), then CommonTab.
 */
public class LocalRuntimeClientTabGroup
    extends AbstractLaunchConfigurationTabGroup
{
    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode)
    {
        setTabs(new ILaunchConfigurationTab[] { new DebugConnectionTab(), new CommonTab() });
    }
}
