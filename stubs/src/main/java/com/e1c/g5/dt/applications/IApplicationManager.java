/* Stand-in (stubs/): the IDE's applications, declared from the debug UI plug-in's calls. */
package com.e1c.g5.dt.applications;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IApplicationManager
{
    Optional<? extends IApplication> getApplication(IProject project, String id) throws CoreException;
}
