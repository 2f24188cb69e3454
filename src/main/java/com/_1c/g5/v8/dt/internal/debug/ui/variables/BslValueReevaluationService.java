/*
 * Listens to platform debug events while it is active and, on the BSL model-specific event,
 * reevaluates the variables of every stack frame and the disabled watch expressions. Each group of
 * reevaluation chains is merged with combine and run as an EvaluationJob. The BSL model is
 * recognised from the current debug UI context, which also supplies the frame used for watch
 * expressions. Registration happens in activate and is removed in deactivate, so events are
 * handled only between these two calls.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugElement;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationJob;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.wiring.IManagedService;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;

/**
 * Service to reevaluate current variables and watch expressions on a BSL debug model specific event.
 */
@Singleton
public class BslValueReevaluationService
    implements IManagedService, IDebugEventSetListener
{
    @Override
    public void activate()
    {
        // Registers this service with the platform event dispatcher; it must be paired with
        // deactivate to stop receiving events.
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
        for (DebugEvent event : events)
        {
            // Listen MODEL_SPECIFIC event with detail 10001 while BSL debugging is active
            if (event.getKind() == DebugEvent.MODEL_SPECIFIC && event.getDetail() == 10001 && isBslDebugActive())
            {
                reevaluateVariables();
                reevaluateExpressions();
            }
        }
    }

    protected boolean isBslDebugActive()
    {
        IDebugElement context = getContext();
        // True only when the current debug context resolves to an element of the BSL debug model;
        // a null context counts as inactive.
        if (context != null && "com._1c.g5.v8.dt.debug".equals(context.getModelIdentifier())) //$NON-NLS-1$
            return true;
        return false;
    }

    protected void reevaluateVariables()
    {
        // Non-null here because handleDebugEvents runs this only after isBslDebugActive has
        // confirmed a context.
        IRuntimeDebugElement element = getContext();
        for (IRuntimeDebugTargetThread thread : element.getDebugTarget().getThreads())
        {
            // For each thread, the chains of all its frames are combined, null chains are dropped,
            // and a single job is scheduled for the combined chain's frame; a thread whose frames
            // give no chains schedules nothing.
            Arrays.stream(thread.getStackFrames())
                .map(IBslStackFrame::reevaluateVariables)
                .filter(Objects::nonNull)
                .reduce((ch1, ch2) -> ch1.combine(ch2))
                .ifPresent(ch -> evaluate(ch.getStackFrame(), ch));
        }
    }

    protected void reevaluateExpressions()
    {
        IExpression[] expressions = DebugPlugin.getDefault().getExpressionManager().getExpressions();
        IRuntimeDebugElement context = getContext();
        IBslStackFrame stackFrame = getStackFrame(context);
        // Watch expressions need a frame to evaluate in; without one, they are left untouched,
        // including their expression context.
        if (stackFrame == null)
            return;
        Arrays.stream(expressions)
            .map(e -> {
                if (e instanceof IWatchExpression)
                {
                    IWatchExpression we = (IWatchExpression)e;
                    // Set debug context on watch expressions, disabled ones are reevaluated here
                    we.setExpressionContext(context);
                    // Enabled expressions only get the new context here; only disabled ones with a
                    // BSL value contribute a chain.
                    if (!we.isEnabled())
                    {
                        IValue value = we.getValue();
                        if (value instanceof IBslValue)
                            return ((IBslValue)value).reevaluate();
                    }
                }
                return null;
            })
            .filter(Objects::nonNull)
            .reduce((ch1, ch2) -> ch1.combine(ch2))
            .ifPresent(ch -> evaluate(stackFrame, ch));
    }

    protected void evaluate(IBslStackFrame stackFrame, IEvaluationChain reevaluation)
    {
        // Evaluation runs in a scheduled job, so reevaluation is asynchronous with respect to
        // event handling.
        EvaluationJob evaluationJob = new EvaluationJob(stackFrame, reevaluation);
        evaluationJob.schedule();
    }

    protected IRuntimeDebugElement getContext()
    {
        // A debug element context is used as is, and a launch context is mapped to its debug
        // target; any other context, or none, yields null.
        IAdaptable object = DebugUITools.getDebugContext();
        IRuntimeDebugElement context = null;
        if (object instanceof IRuntimeDebugElement)
            context = (IRuntimeDebugElement)object;
        else if (object instanceof ILaunch)
            context = (IRuntimeDebugClientTarget)((ILaunch)object).getDebugTarget();
        return context;
    }

    protected IBslStackFrame getStackFrame(IRuntimeDebugElement context)
    {
        // A frame context is used directly, and a thread context gives its top frame. Other
        // contexts, or a failed lookup, which is logged, give null.
        if (context instanceof IBslStackFrame)
            return (IBslStackFrame)context;
        else if (context instanceof IRuntimeDebugTargetThread)
        {
            try
            {
                return ((IRuntimeDebugTargetThread)context).getTopStackFrame();
            }
            catch (DebugException e)
            {
                DebugUiPlugin.log(e);
            }
        }
        return null;
    }
}
