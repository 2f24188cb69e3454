/* Stand-in (stubs/): the watch expression delegate of the BSL debug model, evaluating in the stand-in runtime (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IWatchExpressionDelegateExtension;
import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationJob;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationRequest;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

/**
 * Evaluates watch expressions in a frame (the context's, or the top frame of the context's thread or of the
 * target's first suspended thread), in an evaluation job.
 */
public class RuntimeWatchExpressionDelegate
    implements IWatchExpressionDelegateExtension
{
    @Override
    public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener)
    {
        RuntimeFrame frame = frameOf(context);
        ExpressionRequest request = new ExpressionRequest(expression, frame, listener);
        if (frame == null)
        {
            request.evaluate();
            return;
        }
        new EvaluationJob(frame, new EvaluationChain(frame, new IEvaluationRequest[] { request })).schedule();
    }

    @Override
    public IEvaluationRequest createEvaluationRequest(String expression, IBslStackFrame frame,
        IWatchExpressionListener listener)
    {
        return new ExpressionRequest(expression, frame instanceof RuntimeFrame ? (RuntimeFrame)frame : null, listener);
    }

    private static RuntimeFrame frameOf(IDebugElement context)
    {
        if (context instanceof RuntimeFrame)
        {
            return (RuntimeFrame)context;
        }
        if (context instanceof RuntimeThread)
        {
            return (RuntimeFrame)((RuntimeThread)context).getTopStackFrame();
        }
        if (context instanceof RuntimeTarget)
        {
            for (IRuntimeDebugTargetThread thread : ((RuntimeTarget)context).getThreads())
            {
                if (thread.isSuspended())
                {
                    return frameOf(thread);
                }
            }
        }
        return null;
    }

    /** The evaluation of a watch expression; its result goes to the listener. */
    private static final class ExpressionRequest
        implements IEvaluationRequest
    {
        private final String expression;
        private final RuntimeFrame frame;
        private final IWatchExpressionListener listener;

        ExpressionRequest(String expression, RuntimeFrame frame, IWatchExpressionListener listener)
        {
            this.expression = expression;
            this.frame = frame;
            this.listener = listener;
        }

        @Override
        public IDebugElement evaluate()
        {
            RuntimeValue value = null;
            DebugException error = null;
            try
            {
                if (frame == null)
                {
                    throw RuntimeElement.refused("No suspended BSL stack frame"); //$NON-NLS-1$
                }
                value = Evaluator.value(frame, expression);
                // the result evaluates again by this request
                value.expression = this;
            }
            catch (DebugException e)
            {
                error = e;
            }
            listener.watchEvaluationFinished(result(value, error));
            return null;
        }

        private IWatchExpressionResult result(IValue value, DebugException error)
        {
            return new IWatchExpressionResult()
            {
                @Override
                public IValue getValue()
                {
                    return value;
                }

                @Override
                public boolean hasErrors()
                {
                    return error != null;
                }

                @Override
                public String[] getErrorMessages()
                {
                    return error == null ? new String[0] : new String[] { error.getStatus().getMessage() };
                }

                @Override
                public String getExpressionText()
                {
                    return expression;
                }

                @Override
                public DebugException getException()
                {
                    return error;
                }
            };
        }
    }
}
