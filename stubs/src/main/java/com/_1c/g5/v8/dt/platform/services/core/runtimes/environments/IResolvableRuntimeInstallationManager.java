/* Stand-in (stubs/): the platform's runtime installations, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.core.runtimes.environments;

public interface IResolvableRuntimeInstallationManager
{
}
