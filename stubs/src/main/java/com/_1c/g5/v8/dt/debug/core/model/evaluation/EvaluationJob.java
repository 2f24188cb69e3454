/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.evaluation;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugElement;

/**
 * Runs the requests of a chain in one job, in their order, then fires CHANGE/CONTENT for each element whose
 * content they changed, in one event set.
 */
public class EvaluationJob
    extends Job
{
    private final IEvaluationChain chain;

    public EvaluationJob(IBslStackFrame stackFrame, IEvaluationChain chain)
    {
        super("Evaluation"); //$NON-NLS-1$
        this.chain = chain;
        setSystem(true);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        Set<IDebugElement> changed = new LinkedHashSet<>();
        for (IEvaluationRequest request : chain.getRequests())
        {
            if (monitor.isCanceled())
            {
                return Status.CANCEL_STATUS;
            }
            IDebugElement element = request.evaluate();
            if (element != null)
            {
                changed.add(element);
            }
        }
        if (!changed.isEmpty())
        {
            DebugPlugin.getDefault().fireDebugEventSet(changed.stream()
                .map(element -> new DebugEvent(element, DebugEvent.CHANGE, DebugEvent.CONTENT))
                .toArray(DebugEvent[]::new));
        }
        return Status.OK_STATUS;
    }
}
