/* Stand-in (stubs/): the IDE's project model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.core.platform;

import com._1c.g5.v8.dt.metadata.mdclass.Configuration;

import java.util.Collection;

import org.eclipse.core.resources.IProject;

public interface IConfigurationProvider
{
    Collection<Configuration> getConfigurations();

    Configuration getConfiguration(IProject project);
}
