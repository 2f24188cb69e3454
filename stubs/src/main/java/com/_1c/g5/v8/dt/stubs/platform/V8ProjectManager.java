/* Stand-in (stubs/): the project manager; the open workspace projects with the configuration nature are configuration projects. */
package com._1c.g5.v8.dt.stubs.platform;

import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class V8ProjectManager
    implements IV8ProjectManager
{
    @Override
    public <T extends IV8Project> Collection<T> getProjects(Class<T> type)
    {
        List<T> result = new ArrayList<>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            IConfigurationProject v8Project = getProject(project);
            if (v8Project != null && type.isInstance(v8Project))
            {
                result.add(type.cast(v8Project));
            }
        }
        return result;
    }

    /** The configuration project of an open project with the configuration nature, else null. */
    @Override
    public IConfigurationProject getProject(IProject project)
    {
        try
        {
            return project.isOpen() && project.hasNature(ConfigurationNature.ID) ? () -> project : null;
        }
        catch (CoreException e)
        {
            return null;
        }
    }
}
