/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import org.eclipse.debug.core.model.IDebugTarget;

public interface IRuntimeDebugClientTarget
    extends IDebugTarget, IRuntimeDebugElement
{
    /** The runtime's version, e.g. 8.3.21.1000. */
    interface IRuntimeVersion
    {
        String getVersion();
    }

    @Override
    IRuntimeDebugTargetThread[] getThreads();

    IRuntimeVersion getVersion();

    ScriptVariant getScriptVariant();

    IModuleLocator getModuleLocator();

    /** Finds the module of a frame reference. */
    interface IModuleLocator
    {
        com._1c.g5.v8.dt.bsl.model.Module getModule(IBslStackFrame.IFrameReference reference, boolean withOwner);
    }
}
