/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IThread;

public interface IRuntimeDebugTargetThread
    extends IThread, IRuntimeDebugElement
{
    @Override
    IBslStackFrame[] getStackFrames();

    @Override
    IBslStackFrame getTopStackFrame() throws DebugException;

    boolean isDisconnected();

    /** The session the thread runs in. */
    IThreadGroup getThreadGroup();
}
