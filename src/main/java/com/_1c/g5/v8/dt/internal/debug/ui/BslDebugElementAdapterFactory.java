/*
 * Answers adapter requests from the debug views by checking the requested adapter type first and
 * then the element's interface. It returns one of a fixed set of provider instances, or null when
 * the pair is not handled. getAdapter passes the work to findAdapter and casts the result to the
 * requested type, so a branch that returned an instance of the wrong type would fail with a
 * ClassCastException there. The providers are created once, when the class loads, and every
 * element and view that asks shares them. Only the source display is fetched anew from the
 * plug-in's injector on each request.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.hover.DebugElementHoverRoot;
import com._1c.g5.v8.dt.internal.debug.ui.threadgroups.RuntimeDebugTargetContentProvider;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslExpressionContentProvider;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslStackFrameMementoProvider;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslVariableContentProvider;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslVariableLabelProvider;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslWatchExpressionFactoryAdapter;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslWatchExpressionLabelProvider;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementMementoProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;

/**
 * Gives the BSL debug elements the presentation adapters of the debug views: content and label
 * providers, the memento provider, the watch expression factory, the model proxy factory and, for
 * stack frames, the source display.
 */
@SuppressWarnings("restriction")
public class BslDebugElementAdapterFactory
    implements IAdapterFactory
{
    /**
     * One model proxy factory serves targets, stack frames, values and hover roots alike.
     */
    private static final IModelProxyFactory MODEL_PROXY_FACTORY = new RuntimeModelProxyFactory();
    private static final IElementContentProvider TARGET_CONTENT = new RuntimeDebugTargetContentProvider();
    private static final IElementContentProvider STACK_FRAME_CONTENT = new BslStackFrameContentProvider();
    private static final IElementContentProvider VARIABLE_CONTENT = new BslVariableContentProvider();
    /**
     * The expression provider wraps its own variable content provider instance rather than
     * VARIABLE_CONTENT, so expression children go through a separate object.
     */
    private static final IElementContentProvider EXPRESSION_CONTENT =
        new BslExpressionContentProvider(new BslVariableContentProvider());
    private static final IElementLabelProvider VARIABLE_LABEL = new BslVariableLabelProvider();
    private static final IElementLabelProvider EXPRESSION_LABEL = new BslWatchExpressionLabelProvider();
    private static final IElementMementoProvider STACK_FRAME_MEMENTO = new BslStackFrameMementoProvider();
    private static final IWatchExpressionFactoryAdapter WATCH_EXPRESSION_FACTORY =
        new BslWatchExpressionFactoryAdapter();

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        // Class.cast lets null through, so an unhandled element or type yields null rather than an
        // exception.
        return adapterType.cast(findAdapter(adaptableObject, adapterType));
    }

    private static Object findAdapter(Object element, Class<?> type)
    {
        // Types are compared by identity, so a request for a subinterface or superinterface of one
        // of these types falls through to null.
        if (type == IModelProxyFactory.class)
        {
            return element instanceof IRuntimeDebugClientTarget || element instanceof IBslStackFrame
                || element instanceof IBslValue || element instanceof DebugElementHoverRoot ? MODEL_PROXY_FACTORY
                    : null;
        }
        if (type == IElementContentProvider.class)
        {
            // Targets and thread groups share one provider.
            if (element instanceof IRuntimeDebugClientTarget || element instanceof IThreadGroup)
            {
                return TARGET_CONTENT;
            }
            // Order decides the result only for an element that implements several of these
            // interfaces: a target or thread group wins over a stack frame, and a stack frame wins
            // over a variable or watch expression.
            if (element instanceof IBslStackFrame)
            {
                return STACK_FRAME_CONTENT;
            }
            // A variable that is also a watch expression gets the variable provider because its
            // check comes first. Any other element, such as a thread, gets null.
            return element instanceof IBslVariable ? VARIABLE_CONTENT
                : element instanceof IWatchExpression ? EXPRESSION_CONTENT : null;
        }
        if (type == IElementLabelProvider.class)
        {
            // Only variables and watch expressions get a label provider from this factory; every
            // other element gets null.
            return element instanceof IBslVariable ? VARIABLE_LABEL
                : element instanceof IWatchExpression ? EXPRESSION_LABEL : null;
        }
        if (type == IElementMementoProvider.class)
        {
            // A memento provider lets the views save and restore the expansion and selection state
            // of an element; here only stack frames get one.
            return element instanceof IBslStackFrame ? STACK_FRAME_MEMENTO : null;
        }
        if (type == IWatchExpressionFactoryAdapter.class)
        {
            // Lets the platform's watch action build the expression for a BSL variable; other
            // elements get null.
            return element instanceof IBslVariable ? WATCH_EXPRESSION_FACTORY : null;
        }
        // A source display request for anything but a stack frame is not answered here and falls
        // through to the final null.
        if (type == ISourceDisplay.class && element instanceof IBslStackFrame)
        {
            // Fetched from the plug-in's injector on each request, so the caller gets whatever
            // instance that injector binds to ISourceDisplay.
            return DebugUiPlugin.getDefault().getInjector().getInstance(ISourceDisplay.class);
        }
        return null;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        // Must list every type findAdapter can answer, because the adapter manager uses this list
        // to decide which requests reach the factory. A type handled in findAdapter but missing
        // here would never be asked for.
        return new Class<?>[] { IModelProxyFactory.class, IElementContentProvider.class, IElementLabelProvider.class,
            IElementMementoProvider.class, IWatchExpressionFactoryAdapter.class, ISourceDisplay.class };
    }
}
