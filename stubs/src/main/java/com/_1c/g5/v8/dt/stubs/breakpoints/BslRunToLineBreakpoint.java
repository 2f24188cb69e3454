/* Stand-in (stubs/): the debug core's BSL run-to-line breakpoint, a transient marker on a module file. */
package com._1c.g5.v8.dt.stubs.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * The breakpoint a "run to line" resumes to; its marker type is not persistent.
 */
public class BslRunToLineBreakpoint
    extends LineBreakpoint
    implements IBslRunToLineBreakpoint
{
    public static final String MARKER_TYPE = "com._1c.g5.v8.dt.stubs.bslRunToLineBreakpointMarker"; //$NON-NLS-1$

    /** Used by the breakpoint manager, which restores the breakpoint from its marker. */
    public BslRunToLineBreakpoint()
    {
    }

    /** Creates the breakpoint's marker on the module file; the caller registers the breakpoint. */
    public BslRunToLineBreakpoint(IResource module, int lineNumber) throws CoreException
    {
        setMarker(BslBreakpoints.createMarker(module, MARKER_TYPE, IMarker.LINE_NUMBER, lineNumber));
    }

    @Override
    public String getModelIdentifier()
    {
        return BslBreakpoints.MODEL_ID;
    }

    @Override
    public int getRunToLine() throws CoreException
    {
        return getLineNumber();
    }
}
