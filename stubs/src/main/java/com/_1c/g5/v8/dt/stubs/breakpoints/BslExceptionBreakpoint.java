/* Stand-in (stubs/): the debug core's BSL exception breakpoint, a marker on the workspace root. */
package com._1c.g5.v8.dt.stubs.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.Breakpoint;

/**
 * Suspends on a runtime exception with the given message, or on every exception.
 */
public class BslExceptionBreakpoint
    extends Breakpoint
    implements IBslExceptionBreakpoint
{
    public static final String MARKER_TYPE = "com._1c.g5.v8.dt.stubs.bslExceptionBreakpointMarker"; //$NON-NLS-1$

    private static final String EXCEPTION_MESSAGE = "exceptionMessage"; //$NON-NLS-1$
    private static final String CATCH_ALL = "catchAllExceptions"; //$NON-NLS-1$

    /** Used by the breakpoint manager, which restores the breakpoint from its marker. */
    public BslExceptionBreakpoint()
    {
    }

    /**
     * Creates the breakpoint's marker; the caller registers the breakpoint.
     *
     * @param message the exception message, <code>null</code> when all exceptions are caught
     */
    BslExceptionBreakpoint(String message, boolean catchAll) throws CoreException
    {
        setMarker(BslBreakpoints.createMarker(ResourcesPlugin.getWorkspace().getRoot(), MARKER_TYPE,
            EXCEPTION_MESSAGE, message, CATCH_ALL, catchAll));
    }

    @Override
    public String getModelIdentifier()
    {
        return BslBreakpoints.MODEL_ID;
    }

    @Override
    public boolean isCatchAllExceptions() throws CoreException
    {
        return getMarker().getAttribute(CATCH_ALL, false);
    }

    @Override
    public String getExceptionMessage() throws CoreException
    {
        return getMarker().getAttribute(EXCEPTION_MESSAGE, null);
    }
}
