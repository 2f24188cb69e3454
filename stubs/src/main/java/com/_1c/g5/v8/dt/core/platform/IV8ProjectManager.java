/* Stand-in (stubs/): the IDE's project model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.core.platform;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public interface IV8ProjectManager
{
    <T extends IV8Project> Collection<T> getProjects(Class<T> type);

    /** The project's V8 project, or null. */
    IV8Project getProject(IProject project);
}
