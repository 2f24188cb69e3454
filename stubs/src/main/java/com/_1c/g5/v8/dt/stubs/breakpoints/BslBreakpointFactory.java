/* Stand-in (stubs/): the debug core's breakpoint factory, offered as an OSGi service. */
package com._1c.g5.v8.dt.stubs.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates exception breakpoints without registering them: the caller adds them to the breakpoint
 * manager.
 */
public class BslBreakpointFactory
    implements IBslBreakpointFactory
{
    @Override
    public IBslExceptionBreakpoint createExceptionBreakpoint(String message) throws CoreException
    {
        return new BslExceptionBreakpoint(message, false);
    }

    @Override
    public IBslExceptionBreakpoint createExceptionBreakpoint() throws CoreException
    {
        return new BslExceptionBreakpoint(null, true);
    }
}
