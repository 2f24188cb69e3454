/* Stand-in (stubs/): the nature that marks a workspace project as a configuration project. */
package com._1c.g5.v8.dt.stubs.platform;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class ConfigurationNature
    implements IProjectNature
{
    public static final String ID = "com._1c.g5.v8.dt.stubs.configurationNature"; //$NON-NLS-1$

    private IProject project;

    @Override
    public void configure()
    {
        // no builders
    }

    @Override
    public void deconfigure()
    {
        // no builders
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    @Override
    public void setProject(IProject project)
    {
        this.project = project;
    }
}
