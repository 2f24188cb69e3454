package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.wiring.IManagedService;
import com.google.inject.Singleton;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Keeps the BSL breakpoints of the workspace in order while the plug-in lives: a run-to-line
 * breakpoint serves one run only, so, as for the platform's run to line, it is removed once a BSL
 * thread suspends at a breakpoint (that one or another) or a BSL target terminates.
 */
@Singleton
public class BslBreakpointManager
    implements IManagedService, IDebugEventSetListener
{

    @Override
    public void activate()
    {
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    @Override
    public void deactivate()
    {
        DebugPlugin.getDefault().removeDebugEventListener(this);
    }

    @Override
    public void handleDebugEvents(DebugEvent[] events)
    {
        // Because && binds tighter than ||, the test is (breakpoint suspend of a BSL thread) or
        // (termination of a BSL target). A suspend for a step end or a client request does not
        // count and keeps the run-to-line breakpoint. However many events match in one set, the
        // removal runs once.
        if (Arrays.stream(events)
            .anyMatch(event -> event.getKind() == DebugEvent.SUSPEND && event.getDetail() == DebugEvent.BREAKPOINT
                && event.getSource() instanceof IRuntimeDebugTargetThread
                || event.getKind() == DebugEvent.TERMINATE && event.getSource() instanceof IRuntimeDebugClientTarget))
        {
            removeRunToLineBreakpoints();
        }
    }

    private void removeRunToLineBreakpoints()
    {
        IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
        // Takes the breakpoints of the BSL debug model and keeps only the run-to-line ones.
        IBreakpoint[] runToLine = Arrays.stream(breakpointManager.getBreakpoints("com._1c.g5.v8.dt.debug")) //$NON-NLS-1$
            .filter(IBslRunToLineBreakpoint.class::isInstance)
            .toArray(IBreakpoint[]::new);
        // Skips the call when there is nothing to remove.
        if (runToLine.length > 0)
        {
            try
            {
                // true also deletes the underlying markers, so the breakpoints leave the workspace
                // entirely.
                breakpointManager.removeBreakpoints(runToLine, true);
            }
            catch (CoreException e)
            {
                // On failure the breakpoints stay, and they are tried again on the next matching
                // event.
                DebugUiPlugin.log(e);
            }
        }
    }
}
