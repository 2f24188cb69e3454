/* Stand-in (stubs/): the IDE's service wiring, declared from the debug UI plug-in's calls. */
package com._1c.g5.wiring;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.osgi.framework.BundleContext;

/**
 * Creates managed services through a plug-in's injector, activates them, and deactivates them when
 * the plug-in stops.
 */
public class InjectorAwareServiceRegistrator
{
    private final Supplier<Injector> injector;
    private final List<IManagedService> services = new ArrayList<>();

    public InjectorAwareServiceRegistrator(BundleContext bundleContext, Supplier<Injector> injector)
    {
        this.injector = injector;
    }

    public synchronized void activateManagedService(Class<? extends IManagedService> serviceClass)
    {
        IManagedService service = injector.get().getInstance(serviceClass);
        service.activate();
        services.add(service);
    }

    public synchronized void deactivateManagedServices(Object plugin)
    {
        for (int i = services.size() - 1; i >= 0; i--)
        {
            services.get(i).deactivate();
        }
        services.clear();
    }
}
