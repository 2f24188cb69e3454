/* Stand-in (stubs/): the IDE's service wiring, declared from the debug UI plug-in's calls. */
package com._1c.g5.wiring;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public final class ServiceInitialization
{
    /**
     * Runs the work in a job, so after the platform is up: the workbench holds jobs back while it
     * starts.
     */
    public static void schedule(Runnable work)
    {
        Job job = new Job("Service initialization") //$NON-NLS-1$
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                work.run();
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    private ServiceInitialization()
    {
    }
}
