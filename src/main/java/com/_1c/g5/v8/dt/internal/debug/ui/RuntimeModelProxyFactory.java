/*
 * Supplies the viewer model proxies that keep the debug, variables, expressions and values views
 * in step with the BSL debug model. createModelProxy first requires supportsContextId to accept
 * the view's id. It then tests the element against a fixed sequence of types and returns the proxy
 * for the first type that matches. An unmatched element, or any other view, gets null, so this
 * factory gives it no proxy. A hover root is resolved to the element it wraps before a proxy is
 * chosen, so an expression hover and a variable hover get different proxies.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.debug.ui.viewers.BslWatchExpressionModelProxy;
import com._1c.g5.v8.dt.internal.debug.ui.hover.DebugElementHoverRoot;
import com._1c.g5.v8.dt.internal.debug.ui.threadgroups.RuntimeDebugTargetProxy;
import com._1c.g5.v8.dt.internal.debug.ui.values.ValueModelProxy;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslVariableModelProxy;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

@SuppressWarnings("restriction")
public class RuntimeModelProxyFactory
    implements IModelProxyFactory
{

    @Override
    public IModelProxy createModelProxy(Object element, IPresentationContext context)
    {
        if (supportsContextId(context.getId()))
        {
            if (element instanceof IRuntimeDebugClientTarget)
            {
                ILaunch launch = ((IRuntimeDebugClientTarget)element).getLaunch();
                for (Object child : launch.getChildren())
                {
                    // This is an identity check: a runtime target gets a target proxy only while
                    // its own launch lists it as a child; otherwise the later checks are tried.
                    if (child == element)
                    {
                        return new RuntimeDebugTargetProxy((IDebugTarget)element);
                    }
                }
            }
            if (element instanceof DebugElementHoverRoot)
            {
                IDebugElement root = ((DebugElementHoverRoot)element).getRoot();
                // An expression hover is proxied as an expression, while a variable hover is
                // proxied through the value held by the hover root rather than through the
                // variable itself.
                if (root instanceof IExpression)
                {
                    return new BslExpressionModelProxy((IExpression)root);
                }
                else if (root instanceof IBslVariable)
                {
                    return new ValueModelProxy(((DebugElementHoverRoot)element).getValue());
                }
            }
            if (element instanceof IBslStackFrame)
            {
                return new BslVariableModelProxy((IBslStackFrame)element);
            }
            if (element instanceof IBslValue)
            {
                return new ValueModelProxy((IBslValue)element);
            }
            if (element instanceof IWatchExpression)
            {
                return new BslWatchExpressionModelProxy((IWatchExpression)element);
            }
        }
        return null;
    }

    protected boolean supportsContextId(String id)
    {
        // A null id matches none of the four constants, so it yields false.
        if (IBslDebugUiConstants.ID_VALUES_VIEW.equals(id) || IDebugUIConstants.ID_DEBUG_VIEW.equals(id)
            || IDebugUIConstants.ID_VARIABLE_VIEW.equals(id) || IDebugUIConstants.ID_EXPRESSION_VIEW.equals(id))
        {
            return true;
        }
        return false;
    }

}
