/* Stand-in (stubs/): Xtext UI's Guice-aware extension factory (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.guice;

import com.google.inject.Injector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates the class named after the ':' of an extension's class attribute through an injector.
 */
public abstract class AbstractGuiceAwareExecutableExtensionFactory
    implements IExecutableExtensionFactory, IExecutableExtension
{
    private String className;
    private IConfigurationElement config;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
    {
        if (data instanceof String)
        {
            this.className = (String)data;
            this.config = config;
        }
    }

    @Override
    public Object create() throws CoreException
    {
        try
        {
            Class<?> clazz = getBundle().loadClass(className);
            Object result = getInjector().getInstance(clazz);
            if (result instanceof IExecutableExtension)
            {
                ((IExecutableExtension)result).setInitializationData(config, null, null);
            }
            return result;
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(IStatus.ERROR, getBundle().getSymbolicName(), e.getMessage(), e));
        }
    }

    protected abstract Bundle getBundle();

    protected abstract Injector getInjector();
}
