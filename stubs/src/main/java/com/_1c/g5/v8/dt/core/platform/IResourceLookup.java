/* Stand-in (stubs/): the IDE's project model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.core.platform;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;

public interface IResourceLookup
{
    IProject getProject(URI uri);
}
