/* Stand-in (stubs/): the host's life cycle: it offers the stand-in services in the OSGi registry. */
package com._1c.g5.v8.dt.stubs;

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
import com._1c.g5.v8.dt.stubs.bsl.BslLanguage;
import com._1c.g5.v8.dt.stubs.bsl.BslMetadata;
import com._1c.g5.v8.dt.stubs.breakpoints.BslBreakpointFactory;
import com._1c.g5.v8.dt.stubs.platform.ApplicationManager;
import com._1c.g5.v8.dt.stubs.platform.InfobaseAssociationManager;
import com._1c.g5.v8.dt.stubs.platform.InfobaseManager;
import com._1c.g5.v8.dt.stubs.platform.PlatformServicesUi;
import com._1c.g5.v8.dt.stubs.platform.SimpleServices;
import com._1c.g5.v8.dt.stubs.platform.V8ProjectManager;
import com.e1c.g5.dt.applications.IApplicationManager;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class StubsPlugin
    extends Plugin
{
    public static final String ID = "com._1c.g5.v8.dt.stubs"; //$NON-NLS-1$

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // first and quick (its injector is made on first use): the plug-in's services look the language up
        // from a job that may run while this bundle is still starting
        BslLanguage.register();
        InfobaseManager infobaseManager = new InfobaseManager();
        InfobaseAssociationManager associationManager = new InfobaseAssociationManager(infobaseManager);
        register(context, IV8ProjectManager.class, new V8ProjectManager());
        register(context, IInfobaseManager.class, infobaseManager);
        register(context, IInfobaseAssociationManager.class, associationManager);
        register(context, IApplicationManager.class, new ApplicationManager(associationManager));
        register(context, PlatformServicesUiFactory.class, new PlatformServicesUi(infobaseManager));
        register(context, IProcessEncodingProvider.class, SimpleServices.PROCESS_ENCODING);
        register(context, IResolvableRuntimeInstallationManager.class, SimpleServices.RUNTIME_INSTALLATIONS);
        register(context, IRuntimeVersionSupport.class, SimpleServices.RUNTIME_VERSIONS);
        BslMetadata metadata = new BslMetadata();
        register(context, IBslModuleLocator.class, metadata);
        register(context, IConfigurationProvider.class, metadata);
        register(context, IBslBreakpointFactory.class, new BslBreakpointFactory());
    }

    private static <T> void register(BundleContext context, Class<T> type, T service)
    {
        context.registerService(type, service, null);
    }
}
