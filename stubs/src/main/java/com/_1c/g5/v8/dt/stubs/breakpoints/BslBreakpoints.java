/* Stand-in (stubs/): what the debug core's BSL breakpoints share: the model id and their markers. */
package com._1c.g5.v8.dt.stubs.breakpoints;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

final class BslBreakpoints
{
    static final String MODEL_ID = "com._1c.g5.v8.dt.debug"; //$NON-NLS-1$

    /** Creates an enabled breakpoint marker of the type on the resource, with the further attributes. */
    static IMarker createMarker(IResource resource, String type, Object... attributes) throws CoreException
    {
        Map<String, Object> map = new HashMap<>();
        map.put(IBreakpoint.ID, MODEL_ID);
        map.put(IBreakpoint.ENABLED, Boolean.TRUE);
        for (int i = 0; i < attributes.length; i += 2)
        {
            map.put((String)attributes[i], attributes[i + 1]);
        }
        return resource.createMarker(type, map);
    }

    private BslBreakpoints()
    {
    }
}
