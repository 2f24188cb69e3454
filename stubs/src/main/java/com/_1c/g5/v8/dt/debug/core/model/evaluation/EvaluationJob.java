/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.evaluation;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EvaluationJob
    extends Job
{
    private final IBslStackFrame stackFrame;
    private final IEvaluationChain chain;

    public EvaluationJob(IBslStackFrame stackFrame, IEvaluationChain chain)
    {
        super("Evaluation"); //$NON-NLS-1$
        this.stackFrame = stackFrame;
        this.chain = chain;
        setSystem(true);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        if (chain instanceof EvaluationChain)
        {
            for (IEvaluationRequest request : ((EvaluationChain)chain).getRequests())
            {
                request.evaluate(stackFrame);
            }
        }
        return Status.OK_STATUS;
    }
}
