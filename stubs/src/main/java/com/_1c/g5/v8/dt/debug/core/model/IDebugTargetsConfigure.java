/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.debug.model.area.DebugAreaInfo;
import com._1c.g5.v8.dt.stubs.StubsPlugin;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

public interface IDebugTargetsConfigure
{
    List<DebugAreaInfo> getDebugAreas();

    void setDebugAreas(List<DebugAreaInfo> areas) throws DebugException;

    String getDebugAreaName();

    /**
     * Makes the named area (one of getDebugAreas(), or null for none) the active one; a configuration that keeps
     * no active area refuses.
     */
    default void setDebugAreaName(String name) throws DebugException
    {
        throw new DebugException(new Status(IStatus.ERROR, StubsPlugin.ID, DebugException.NOT_SUPPORTED,
            "No active debug area is kept here", null)); //$NON-NLS-1$
    }
}
