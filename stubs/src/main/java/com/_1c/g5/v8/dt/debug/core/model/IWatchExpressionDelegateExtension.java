/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationRequest;

import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;

public interface IWatchExpressionDelegateExtension
    extends IWatchExpressionDelegate
{
    IEvaluationRequest createEvaluationRequest(String expression, IBslStackFrame frame,
        IWatchExpressionListener listener);
}
