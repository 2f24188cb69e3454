/*
 * Listens to one debug context service and, when a BSL stack frame becomes active, re-evaluates
 * the watch expressions of the registered model proxies in one background job. For each proxy it
 * prefers the current value's own re-evaluation chain for that frame; otherwise it builds a new
 * evaluation request through the model's watch expression delegate and marks the expression
 * pending; otherwise it just hands the new context to the expression. The chains are combined into
 * one and scheduled as an EvaluationJob. The nested Provider creates and shares one container per
 * context service, and proxies add themselves after install and remove themselves on dispose.
 */
package com._1c.g5.v8.dt.debug.ui.viewers;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IWatchExpressionDelegateExtension;
import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationJob;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationRequest;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.internal.core.WatchExpression;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class BslWatchExpressionModelProxyContainer
    implements IDebugContextListener
{

    /**
     * A single provider for the class, so every proxy asking for the same context service gets the
     * same container.
     */
    private static final Provider CONTAINER_PROVIDER = new Provider();
    /**
     * Insertion order is kept, so chains are combined in the order proxies registered; adding a
     * proxy twice keeps one entry.
     */
    private Set<BslWatchExpressionModelProxy> proxies = Sets.newLinkedHashSet();

    static Provider getContainerProvider()
    {
        return CONTAINER_PROVIDER;
    }

    public BslWatchExpressionModelProxyContainer(IDebugContextService contextService)
    {
        // Registering here means the container receives context events as soon as the provider
        // creates it.
        contextService.addDebugContextListener(this);
    }

    public void addWatchExpressionModelProxy(BslWatchExpressionModelProxy proxy)
    {
        this.proxies.add(proxy);
    }

    public void removeWatchExpressionModelProxy(BslWatchExpressionModelProxy proxy)
    {
        this.proxies.remove(proxy);
    }

    @Override
    public void debugContextChanged(DebugContextEvent event)
    {
        // Only activation events are handled; other flags are ignored.
        if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0)
        {
            IDebugElement context = getDebugContext(event.getContext());
            // A context that is not a BSL stack frame leaves every expression untouched here.
            if (context instanceof IBslStackFrame)
            {
                // Proxies that yield no chain are dropped and the rest are folded pairwise, so
                // chains A, B and C become A.combine(B).combine(C); a job is scheduled only when
                // at least one chain exists.
                proxies.stream()
                    .map(proxy -> createEvaluationChain(proxy, context))
                    .filter(Objects::nonNull)
                    .reduce((r0, r1) -> r0.combine(r1))
                    .ifPresent(reevaluation -> evaluate((IBslStackFrame)context, reevaluation));
            }
        }
    }

    protected void evaluate(IBslStackFrame stackFrame, IEvaluationChain evaluation)
    {
        // Scheduling the job runs the evaluation asynchronously rather than inside the context
        // event.
        EvaluationJob evaluationJob = new EvaluationJob(stackFrame, evaluation);
        evaluationJob.schedule();
    }

    private IEvaluationChain createEvaluationChain(BslWatchExpressionModelProxy proxy, IDebugElement context)
    {
        if (proxy.getExpression() instanceof IWatchExpression)
        {
            IWatchExpression watchExpression = (IWatchExpression)proxy.getExpression();
            // The delegate is looked up by the new context's model identifier on every activation.
            IWatchExpressionDelegate delegate = DebugPlugin.getDefault()
                .getExpressionManager()
                .newWatchExpressionDelegate(context.getModelIdentifier());
            IValue value = watchExpression.getValue();
            IEvaluationChain chain = null;
            // First case: the current value can re-evaluate itself and its chain targets this same
            // frame, so that chain is reused; a chain for another frame falls through to the next
            // cases.
            if (value instanceof IBslValue && (chain = ((IBslValue)value).reevaluate()) != null && context
                .equals(chain.getStackFrame()))
            {
                return chain;
            }
            else if (delegate instanceof IWatchExpressionDelegateExtension && watchExpression instanceof WatchExpression
                && !watchExpression.isPending())
            {
                // Marked pending first, and this branch requires a non-pending expression, so a
                // later activation does not start a second request for it; the result is delivered
                // through the expression's setResult.
                setWatchExpressionPending((WatchExpression)watchExpression);
                return new EvaluationChain((IBslStackFrame)context, new IEvaluationRequest[] {
                    ((IWatchExpressionDelegateExtension)delegate).createEvaluationRequest(watchExpression
                        .getExpressionText(), (IBslStackFrame)context, ((WatchExpression)watchExpression)::setResult) });
            }
            else
            {
                // Fallback when no chain can be built: a non-pending expression gets the new
                // context directly, while a pending one is left to finish its evaluation.
                if (!watchExpression.isPending())
                {
                    watchExpression.setExpressionContext(context);
                }
            }
        }

        return null;
    }

    private void setWatchExpressionPending(WatchExpression expression)
    {
        try
        {
            // setPending is reached through reflection with access checks turned off; any failure
            // is only logged and the request is still returned.
            Method setPendingMethod = WatchExpression.class.getDeclaredMethod("setPending", boolean.class);
            setPendingMethod.setAccessible(true);

            setPendingMethod.invoke(expression, true);
        }
        catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException
            | SecurityException e)
        {
            DebugUiPlugin.log(e);
        }
    }

    /**
     * Same rule as the proxy's contextActivated: at most one selected element, a debug element as
     * is or a launch's debug target, otherwise null.
     */
    private IDebugElement getDebugContext(ISelection selection)
    {
        IDebugElement element = null;
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection ss = (IStructuredSelection)selection;
            if (ss.size() < 2)
            {
                Object object = ss.getFirstElement();
                if (object instanceof IDebugElement)
                {
                    element = (IDebugElement)object;
                }
                else if (object instanceof ILaunch)
                {
                    element = ((ILaunch)object).getDebugTarget();
                }
            }
        }
        return element;
    }

    static class Provider
    {
        /**
         * Keyed by context service, so each service gets its own container.
         */
        private Map<IDebugContextService, BslWatchExpressionModelProxyContainer> containers =
            Maps.newConcurrentMap();

        public BslWatchExpressionModelProxyContainer getContainer(IDebugContextService contextService)
        {
            // computeIfAbsent on a concurrent map creates at most one container per service, even
            // when callers race.
            return this.containers.computeIfAbsent(contextService, key -> new BslWatchExpressionModelProxyContainer(
                contextService));
        }
    }
}
