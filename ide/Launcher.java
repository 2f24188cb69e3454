import java.util.List;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.container.Module;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the IDE like EclipseStarter's main, and besides: tells which bundles did not resolve and why,
 * once the framework is up; stops the framework and ends the JVM with the application's exit code when
 * the IDE closes (EclipseStarter's main leaves the framework running).
 * Run as a source file: java -cp org.eclipse.osgi.jar Launcher.java ECLIPSE-ARGS
 */
public class Launcher
{
    public static void main(String[] args) throws Exception
    {
        Object result;
        try
        {
            reportUnresolved(EclipseStarter.startup(args, null));
            result = EclipseStarter.run(null);
        }
        finally
        {
            // Runs in finally so the framework stops even when startup or the application throws.
            // The exception then propagates, and System.exit is not reached.
            EclipseStarter.shutdown();
        }
        // An Integer result is the exit code. Any other result, including null, exits with 0.
        System.exit(result instanceof Integer code ? code : 0);
    }

    private static void reportUnresolved(BundleContext context)
    {
        int unresolved = 0;
        for (Bundle bundle : context.getBundles())
        {
            // A bundle still INSTALLED once the framework is up did not resolve.
            if (bundle.getState() == Bundle.INSTALLED)
            {
                Module module = bundle.adapt(Module.class);
                // The bundle is resolved again only to get the report message for its current
                // revision.
                String why = module.getContainer().resolve(List.of(module), false)
                    .getResolutionReportMessage(module.getCurrentRevision());
                System.err.println("Bundle " + bundle.getSymbolicName() + " did not resolve: " + why.strip());
                unresolved++;
            }
        }
        System.err.println("Launcher: " + context.getBundles().length + " bundles installed, " + unresolved
            + " did not resolve");
    }
}
