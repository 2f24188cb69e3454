package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapterExtension;

/**
 * The adapter for create a watch expression.
 *
 */
public class BslWatchExpressionFactoryAdapter
    implements IWatchExpressionFactoryAdapterExtension
{

    /*
     * (non-Javadoc)
     *
     * Only BSL variables that provide a watch expression are supported
     *
     * @see
     * org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapterExtension#canCreateWatchExpression(org.eclipse.debug.
     * core.model.IVariable)
     */
    @Override
    public boolean canCreateWatchExpression(IVariable variable)
    {
        // A BSL variable whose watch expression is null cannot be watched, so the action is not
        // offered for it.
        if ((variable instanceof IBslVariable) && ((IBslVariable)variable).toWatchExpression() != null)
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapterExtension#createWatchExpression(org.eclipse.debug.core
     * .model.IVariable)
     */
    public String createWatchExpression(IVariable variable)
        throws CoreException
    {
        // Relies on canCreateWatchExpression having accepted the variable; any other variable type
        // fails the cast.
        return ((IBslVariable)variable).toWatchExpression();
    }

}
