/* Stand-in (stubs/): the debug core's BSL line breakpoint, a marker on a module file. */
package com._1c.g5.v8.dt.stubs.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * A line breakpoint in a module, with the signature of the method the line lies in (or none) and
 * a condition that applies while it is enabled.
 */
public class BslLineBreakpoint
    extends LineBreakpoint
    implements IBslLineBreakpoint
{
    public static final String MARKER_TYPE = "com._1c.g5.v8.dt.stubs.bslLineBreakpointMarker"; //$NON-NLS-1$

    private static final String METHOD_SIGNATURE = "methodSignature"; //$NON-NLS-1$
    private static final String CONDITION = "condition"; //$NON-NLS-1$
    private static final String CONDITION_ENABLED = "conditionEnabled"; //$NON-NLS-1$

    /** Used by the breakpoint manager, which restores the breakpoint from its marker. */
    public BslLineBreakpoint()
    {
    }

    /**
     * Creates the breakpoint's marker on the module file; the caller registers the breakpoint.
     *
     * @param methodSignature the signature of the method of the 1-based line, or <code>null</code>
     */
    public BslLineBreakpoint(IResource module, int lineNumber, String methodSignature) throws CoreException
    {
        setMarker(BslBreakpoints.createMarker(module, MARKER_TYPE, IMarker.LINE_NUMBER, lineNumber,
            METHOD_SIGNATURE, methodSignature, IMarker.MESSAGE, "BSL breakpoint [line: " + lineNumber + "]")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String getModelIdentifier()
    {
        return BslBreakpoints.MODEL_ID;
    }

    @Override
    public String getMethodSignature() throws CoreException
    {
        return getMarker().getAttribute(METHOD_SIGNATURE, null);
    }

    @Override
    public boolean isConditionEnabled() throws CoreException
    {
        return getMarker().getAttribute(CONDITION_ENABLED, false);
    }

    @Override
    public void setConditionEnabled(boolean enabled) throws CoreException
    {
        setAttribute(CONDITION_ENABLED, enabled);
    }

    @Override
    public String getCondition() throws CoreException
    {
        return getMarker().getAttribute(CONDITION, ""); //$NON-NLS-1$
    }

    @Override
    public void setCondition(String condition) throws CoreException
    {
        setAttribute(CONDITION, condition);
    }
}
