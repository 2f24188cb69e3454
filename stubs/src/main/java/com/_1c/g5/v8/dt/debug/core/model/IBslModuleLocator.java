/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.bsl.model.Module;

import org.eclipse.core.resources.IResource;

public interface IBslModuleLocator
{
    Module getProxyModuleWithOwner(IResource resource);
}
