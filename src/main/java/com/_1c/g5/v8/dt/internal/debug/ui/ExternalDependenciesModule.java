/*
 * Binds services owned by other bundles for injection, each through a provider, so nothing is
 * looked up until an injection asks for it. Plain services come from the OSGi registry through the
 * plug-in's bundle context. IResourceServiceProvider and the Xtext helpers come from the resource
 * service provider that the Xtext registry returns for a .bsl URI. Both kinds of provider throw
 * ProvisionException when the service is missing, so the failure shows at injection time, not in
 * configure.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.bsl.resource.BslEObjectAtOffsetHelper;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;
import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseAssociationManager;
import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseManager;
import com._1c.g5.v8.dt.platform.services.core.runtimes.IProcessEncodingProvider;
import com._1c.g5.v8.dt.platform.services.core.runtimes.environments.IResolvableRuntimeInstallationManager;
import com._1c.g5.v8.dt.platform.services.ui.PlatformServicesUiFactory;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com.e1c.g5.dt.applications.IApplicationManager;
import com.google.inject.AbstractModule;
import com.google.inject.ProvisionException;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Binds the services of other bundles that this plug-in injects: each is looked up in the OSGi
 * service registry when first needed, and the BSL language and its services come from the Xtext
 * registry.
 */
public class ExternalDependenciesModule
    extends AbstractModule
{
    /**
     * The registry is asked by this URI's .bsl extension; no such file needs to exist.
     */
    private static final URI BSL_URI = URI.createURI("module.bsl"); //$NON-NLS-1$

    /**
     * Its bundle context is read on every provider call rather than once in the constructor.
     */
    private final Plugin plugin;

    /**
     * @param plugin the plug-in whose bundle context looks the services up, cannot be <code>null</code>
     */
    public ExternalDependenciesModule(Plugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    protected void configure()
    {
        bindService(IInfobaseManager.class);
        bindService(IInfobaseAssociationManager.class);
        bindService(IV8ProjectManager.class);
        bindService(IProcessEncodingProvider.class);
        bindService(PlatformServicesUiFactory.class);
        bindService(IResolvableRuntimeInstallationManager.class);
        bindService(IRuntimeVersionSupport.class);
        bindService(IApplicationManager.class);
        bindService(IBslBreakpointFactory.class);
        bindService(IBslModuleLocator.class);
        bindService(IConfigurationProvider.class);
        // No scope is set, so this provider runs on every injection of IResourceServiceProvider.
        bind(IResourceServiceProvider.class).toProvider(ExternalDependenciesModule::getBslServices);
        bindBslService(BslEObjectAtOffsetHelper.class);
        bindBslService(EObjectAtOffsetHelper.class);
        bindBslService(ILocationInFileProvider.class);
    }

    private static IResourceServiceProvider getBslServices()
    {
        IResourceServiceProvider provider =
            IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(BSL_URI);
        if (provider == null)
        {
            // Raised when the Xtext registry has no provider for the .bsl URI.
            throw new ProvisionException("The BSL language is not registered"); //$NON-NLS-1$
        }
        return provider;
    }

    /**
     * Binds a service of the BSL language, made by the language's own injector.
     */
    private <T> void bindBslService(Class<T> type)
    {
        // The language's provider is looked up again on each injection and then asked for the
        // type, so the instance follows the BSL injector's own bindings and scopes.
        bind(type).toProvider(() -> getBslServices().get(type));
    }

    private <T> void bindService(Class<T> type)
    {
        bind(type).toProvider(() -> {
            BundleContext context = plugin.getBundle().getBundleContext();
            // When several services are registered for the type, getServiceReference returns the
            // one with the highest ranking.
            ServiceReference<T> reference = context.getServiceReference(type);
            // A missing reference and a service that getService cannot obtain both end in the same
            // ProvisionException.
            T service = reference == null ? null : context.getService(reference);
            if (service == null)
            {
                throw new ProvisionException("No service " + type.getName()); //$NON-NLS-1$
            }
            return service;
        });
    }
}
