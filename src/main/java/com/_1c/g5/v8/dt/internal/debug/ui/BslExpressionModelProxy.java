/*
 * Model proxy for an expression that accepts every event the default proxy accepts, plus change
 * events raised by any expression.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.update.DefaultExpressionModelProxy;

public class BslExpressionModelProxy
    extends DefaultExpressionModelProxy
{

    public BslExpressionModelProxy(IExpression expression)
    {
        super(expression);
    }

    @Override
    protected boolean containsEvent(DebugEvent event)
    {
        if (super.containsEvent(event))
            return true;
        // Not limited to the proxied expression: a CHANGE from any IExpression source matches.
        if (event.getKind() == DebugEvent.CHANGE
            && event.getSource() instanceof IExpression)
            return true;
        return false;
    }
}
