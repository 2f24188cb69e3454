/* Stand-in (stubs/): attaches the stand-in runtime's target to a launch (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.common.HttpUtil;

import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * The delegate of the remote-runtime type and of the host's local runtime-client type: connects to the debug
 * server of the configuration (the remote URL, or for the local type with the default server, the local one) and
 * attaches the target serving the sessions of the description file.
 */
public class RuntimeLaunchDelegate
    implements ILaunchConfigurationDelegate
{
    /** The host's local runtime-client launch type. */
    public static final String LOCAL_CLIENT_TYPE = "com._1c.g5.v8.dt.stubs.runtime.LocalRuntimeClient"; //$NON-NLS-1$

    private static final String LOCAL_DEBUG_SERVER = "http://localhost:1550/"; //$NON-NLS-1$
    private static final String ATTRIBUTE = "com._1c.g5.v8.dt.debug.core."; //$NON-NLS-1$

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
        throws CoreException
    {
        String url = configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", (String)null); //$NON-NLS-1$
        if (url == null && LOCAL_CLIENT_TYPE.equals(configuration.getType().getIdentifier())
            && !"REMOTE".equals(configuration.getAttribute(ATTRIBUTE + "ATTR_USE_LOCAL_DEBUG_SERVER", ""))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            url = LOCAL_DEBUG_SERVER;
        }
        // Only the URL's form is checked; no request is sent to it, so a debug server that is down
        // does not stop the launch here.
        if (!HttpUtil.isValidUrl(url))
        {
            throw RuntimeDescription.error("No debug server at the URL " + url, null); //$NON-NLS-1$
        }
        RuntimeDescription description = RuntimeDescription.read(System.getProperty(RuntimeTarget.DESCRIPTION_PROPERTY));
        if (description.password != null && !Objects.equals(description.password,
            configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_PASSWORD", (String)null))) //$NON-NLS-1$
        {
            throw RuntimeDescription.error("The debug server " + url + " refused the password", null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        RuntimeTarget target = new RuntimeTarget(launch, "Debug server " + url, description); //$NON-NLS-1$
        launch.addDebugTarget(target);
        target.start();
    }
}
