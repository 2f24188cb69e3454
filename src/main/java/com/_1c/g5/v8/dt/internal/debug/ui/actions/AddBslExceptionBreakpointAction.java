/*
 * Lets the user add a BSL exception breakpoint from a view or from the workbench window. run opens
 * BslExceptionSelectionDialog and, on OK, passes the typed exception message and the catch-all
 * flag to createBreakpoint. createBreakpoint first looks for a matching exception breakpoint among
 * those registered for the debug model. A match is re-enabled; otherwise the injected factory
 * builds a new breakpoint, which is registered with the breakpoint manager. Both branches do this
 * work in a background system job with interactive priority, so run returns as soon as the job is
 * scheduled.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class AddBslExceptionBreakpointAction
    implements IViewActionDelegate, IWorkbenchWindowActionDelegate
{

    /**
     * Filled by Guice field injection; it must be set before the add job runs, since only that job
     * uses it.
     */
    @Inject
    private IBslBreakpointFactory breakpointFactory;

    @Override
    public void run(IAction action)
    {
        BslExceptionSelectionDialog dialog =
            new BslExceptionSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

        dialog.create();
        if (dialog.open() == Window.OK)
        {
            String exceptionMessage = dialog.getFirstResult();
            // A CoreException here can only come from the lookup of existing breakpoints, because
            // the jobs report their own failures as a status; it is logged, not shown to the user.
            try
            {
                createBreakpoint(exceptionMessage, dialog.isCatchAllExceptions());
            }
            catch (CoreException e)
            {
                DebugUiPlugin.log(e);
            }
        }
    }

    protected void createBreakpoint(final String exceptionMessage, final boolean catchAllExceptions)
        throws CoreException
    {
        IBslExceptionBreakpoint existing = checkExisting(exceptionMessage, catchAllExceptions);
        if (existing == null)
        {
            Job job = new Job(Messages.AddBslExceptionBreakpointAction_Adding_breakpoint_job_name)
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    try
                    {
                        // There are three cases: a specific message without catch-all adds a
                        // message breakpoint; catch-all adds a breakpoint for every exception and
                        // ignores the message; no catch-all with a null or empty message adds
                        // nothing, yet the job still reports OK.
                        if (!catchAllExceptions && !Strings.isNullOrEmpty(exceptionMessage))
                        {
                            DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(
                                breakpointFactory.createExceptionBreakpoint(exceptionMessage));
                        }
                        else if (catchAllExceptions)
                        {
                            DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(
                                breakpointFactory.createExceptionBreakpoint());
                        }
                        return Status.OK_STATUS;
                    }
                    catch (CoreException e)
                    {
                        // A failure becomes the job's result status instead of being thrown out of
                        // the job.
                        return e.getStatus();
                    }
                }
            };
            // A system job is kept out of the progress UI, and interactive priority lets this
            // short update run ahead of longer background work.
            job.setSystem(true);
            job.setPriority(Job.INTERACTIVE);
            job.schedule();
        }
        else
        {
            Job job = new Job(Messages.AddBslExceptionBreakpointAction_Adding_breakpoint_job_name)
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    try
                    {
                        // The breakpoint that was found is reused and switched on, so choosing the
                        // same exception again does not create a duplicate.
                        existing.setEnabled(true);
                        return Status.OK_STATUS;
                    }
                    catch (CoreException e)
                    {
                        return e.getStatus();
                    }
                }
            };
            job.setSystem(true);
            job.setPriority(Job.INTERACTIVE);
            job.schedule();
        }
    }

    @Override
    public void init(IViewPart view)
    {
        // Do nothing
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Do nothing
    }

    @Override
    public void dispose()
    {
        // Do nothing
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        // Do nothing
    }

    private IBslExceptionBreakpoint checkExisting(String exceptionMessage, boolean catchAllExceptions)
        throws CoreException
    {
        IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(
            "com._1c.g5.v8.dt.debug"); //$NON-NLS-1$
        for (IBreakpoint breakpoint : breakpoints)
        {
            if (breakpoint instanceof IBslExceptionBreakpoint)
            {
                IBslExceptionBreakpoint bslBreakpoint = (IBslExceptionBreakpoint)breakpoint;
                // && binds tighter than ||, so a match is either an existing catch-all breakpoint
                // when catch-all is requested, or any breakpoint whose message equals the
                // requested one exactly and case-sensitively; requesting "Division by zero" finds
                // a breakpoint with that exact text but not one with "division by zero".
                if (bslBreakpoint.isCatchAllExceptions() && catchAllExceptions || exceptionMessage != null && exceptionMessage
                    .equals(bslBreakpoint.getExceptionMessage()))
                {
                    return bslBreakpoint;
                }
            }
        }
        // Null means no match was found, which sends createBreakpoint down the create branch.
        return null;

    }

}
