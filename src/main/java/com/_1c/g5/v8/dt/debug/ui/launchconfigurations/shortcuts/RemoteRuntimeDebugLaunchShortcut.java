/*
 * Attaches the debugger to a running debug server through the base shortcut flow, using
 * configurations of the RemoteRuntime type and naming new ones with the project name plus the
 * attach suffix.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations.shortcuts;

import com.google.common.base.Strings;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Attach debugger to debug server shortcut.
 */
public class RemoteRuntimeDebugLaunchShortcut
    extends AbstractLaunchShortcut
{

    @Override
    protected String getLaunchConfigurationSelectionTitle()
    {
        return Messages.RemoteRuntimeDebugLaunchShortcut_Select_launched_1C_Enterprise_session_debug_configuration;
    }

    @Override
    protected String getLaunchConfigurationTypeId()
    {
        return "com._1c.g5.v8.dt.debug.core.RemoteRuntime";
    }

    @Override
    protected boolean isValid(ILaunchConfiguration configuration, String mode) throws CoreException
    {
        // A debug server URL replaces the base class's project-name check; when the URL is empty
        // or the application check fails, launch opens the configuration dialog instead.
        boolean isDebugServerValid = !Strings.isNullOrEmpty(
            configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_URL", (String)null));
        if (isDebugServerValid && isApplicationValid(configuration, mode))
        {
            return true;
        }
        return false;
    }

    @Override
    protected String getNameSuffix()
    {
        return Messages.RemoteRuntimeDebugLaunchShortcut_Attach_to_debug_server;
    }
}
