/*
 * Adapts watch expressions to one shared model proxy factory, so debug viewers get their model
 * proxies through it; any other object or adapter type gets null.
 */
package com._1c.g5.v8.dt.debug.ui.viewers;

import com._1c.g5.v8.dt.internal.debug.ui.RuntimeModelProxyFactory;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;

/**
 * {@link IAdapterFactory} for {@link IWatchExpression} elements.
 * 
 */
public class BslWatchExpressionAdapterFactory
    implements IAdapterFactory
{
    /**
     * One instance, created when the class loads, is returned for every watch expression
     * adaptation.
     */
    private static final IModelProxyFactory RUNTIME_MODEL_PROXY_FACTORY = new RuntimeModelProxyFactory();

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        // Both checks must hold: the requested type must be exactly IModelProxyFactory and the
        // object must be a watch expression.
        if (IModelProxyFactory.class.equals(adapterType) && adaptableObject instanceof IWatchExpression)
        {
            return adapterType.cast(RUNTIME_MODEL_PROXY_FACTORY);
        }

        return null;
    }

    @Override
    public Class<?>[] getAdapterList()
    {
        return new Class<?>[] { IModelProxyFactory.class };
    }
}
