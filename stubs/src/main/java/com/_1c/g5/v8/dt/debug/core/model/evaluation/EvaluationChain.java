/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.evaluation;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Evaluation requests to run together in one job; combined chains keep the first chain's frame.
 */
public class EvaluationChain
    implements IEvaluationChain
{
    private final IBslStackFrame stackFrame;
    private final List<IEvaluationRequest> requests;

    public EvaluationChain(IBslStackFrame stackFrame, IEvaluationRequest[] requests)
    {
        this.stackFrame = stackFrame;
        this.requests = new ArrayList<>(Arrays.asList(requests));
    }

    @Override
    public IEvaluationChain combine(IEvaluationChain other)
    {
        EvaluationChain result = new EvaluationChain(stackFrame, requests.toArray(new IEvaluationRequest[0]));
        result.requests.addAll(other.getRequests());
        return result;
    }

    @Override
    public IBslStackFrame getStackFrame()
    {
        return stackFrame;
    }

    @Override
    public List<IEvaluationRequest> getRequests()
    {
        return requests;
    }
}
