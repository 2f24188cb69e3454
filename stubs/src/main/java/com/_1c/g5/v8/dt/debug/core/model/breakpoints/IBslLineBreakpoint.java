/* Stand-in (stubs/): the debug core's breakpoints, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ILineBreakpoint;

public interface IBslLineBreakpoint
    extends IBslBreakpoint, ILineBreakpoint
{
    boolean isConditionEnabled() throws CoreException;

    void setConditionEnabled(boolean enabled) throws CoreException;

    String getCondition() throws CoreException;

    void setCondition(String condition) throws CoreException;

    String getMethodSignature() throws CoreException;
}
