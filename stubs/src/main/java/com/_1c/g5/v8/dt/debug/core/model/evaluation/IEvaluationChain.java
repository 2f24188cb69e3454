/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.evaluation;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import java.util.List;

public interface IEvaluationChain
{
    IEvaluationChain combine(IEvaluationChain other);

    IBslStackFrame getStackFrame();

    /** The requests, in the order they run. */
    List<IEvaluationRequest> getRequests();
}
