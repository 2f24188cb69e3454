/*
 * An IStartup hook starts a background thread that waits for the early-startup jobs, finds the
 * fragment's test classes through the host bundle's wiring, and hands them to a JUnit Platform
 * launcher that runs synchronously on the display thread. The launcher reports to three listeners
 * at once: a summary collector, the line printer below, and an XML report writer, which is
 * replaced by an empty listener when no result file is named. Classes that fail to load are
 * counted before the run and added to the failed count. The workbench is closed only after the
 * result file has been written.
 */
package com._1c.g5.v8.dt.debug.ui.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.junit.platform.reporting.legacy.xml.LegacyXmlReportGeneratingListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Runs the JUnit 5 tests of this fragment (its classes named *Test) inside the started IDE, on the UI
 * thread, like the PDE UI test harness, once every org.eclipse.ui.startup extension has run. Prints each
 * result, the failures with their stack traces and a summary, writes "N passed, N failed, N skipped" to
 * the file named by the system property {@value #RESULT_PROPERTY} and the JUnit XML report to the folder
 * surefire-reports beside it, and closes the workbench.
 */
public class TestRunner
    implements IStartup
{
    /**
     * The result file also fixes where the XML report goes, because surefire-reports is resolved
     * as a sibling of this file.
     */
    public static final String RESULT_PROPERTY = "tests.result"; //$NON-NLS-1$
    /**
     * If no bundle with this symbolic name is wired to the host, loadTestClasses throws
     * NoSuchElementException, and the run ends with the one-failure result.
     */
    private static final String FRAGMENT = "com._1c.g5.v8.dt.debug.ui.tests"; //$NON-NLS-1$
    /** The job family of the workbench's early startup (Workbench.EARLY_STARTUP_FAMILY). */
    private static final String EARLY_STARTUP_FAMILY = "earlyStartup"; //$NON-NLS-1$

    @Override
    public void earlyStartup()
    {
        // A separate thread is needed because runAfterStartup joins the early-startup family, and
        // this method itself runs as part of that startup, so joining here would wait on itself.
        new Thread(TestRunner::runAfterStartup, "Test runner").start(); //$NON-NLS-1$
    }

    private static void runAfterStartup()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        String result;
        try
        {
            // Blocks until no job of the early-startup family is left, so the other startup
            // extensions have run before any test touches the workbench; the null monitor means
            // the wait cannot be cancelled.
            Job.getJobManager().join(EARLY_STARTUP_FAMILY, null);
            List<Class<?>> classes = new ArrayList<>();
            int loadFailures = loadTestClasses(classes);
            String[] summary = new String[1];
            // syncExec blocks this thread until run returns on the display thread; the one-element
            // array carries the result out, because a local captured by a lambda must be
            // effectively final.
            workbench.getDisplay().syncExec(() -> summary[0] = run(classes, loadFailures));
            result = summary[0];
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // Any failure before or during the run, such as a missing fragment, still produces a
            // result line, counted as one failure, so a build reading the file never sees "0
            // failed" here.
            result = "0 passed, 1 failed, 0 skipped"; //$NON-NLS-1$
        }
        System.out.flush();
        String file = System.getProperty(RESULT_PROPERTY);
        try
        {
            // Without the property no file is written, and the result only appears in the printed
            // summary.
            if (file != null)
            {
                Files.writeString(Path.of(file), result + "\n"); //$NON-NLS-1$
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // asyncExec queues the close and returns at once, so this thread can end while the display
        // thread shuts the workbench down.
        workbench.getDisplay().asyncExec(() -> {
            for (IWorkbenchWindow window : workbench.getWorkbenchWindows())
            {
                for (IWorkbenchPage page : window.getPages())
                {
                    page.closeAllEditors(false); // no "save?" question left open by a test
                }
            }
            workbench.close();
        });
    }

    /** Loads the fragment's *Test classes; returns how many could not be loaded. */
    private static int loadTestClasses(List<Class<?>> classes)
    {
        // Fragment classes are loaded by the host's class loader, so the bundle that owns
        // TestRunner is the host, not the fragment.
        Bundle host = FrameworkUtil.getBundle(TestRunner.class);
        // Each wire the host provides in the host namespace has an attached fragment as its
        // requirer, so filtering those requirers by symbolic name finds this fragment.
        Bundle fragment = host.adapt(BundleWiring.class)
            .getProvidedWires(HostNamespace.HOST_NAMESPACE)
            .stream()
            .map(wire -> wire.getRequirer().getBundle())
            .filter(b -> FRAGMENT.equals(b.getSymbolicName()))
            .findFirst()
            .orElseThrow();
        System.out.println("Running the tests of " + FRAGMENT + " in " + host.getSymbolicName() + " (state " //$NON-NLS-1$ //$NON-NLS-2$
            + stateName(host.getState()) + ")"); //$NON-NLS-1$
        int failures = 0;
        List<URL> entries = Collections.list(fragment.findEntries("/", "*Test.class", true)); //$NON-NLS-1$ //$NON-NLS-2$
        for (URL entry : entries)
        {
            String path = entry.getPath();
            // Skips nested-class files whose own name ends in Test, such as Outer$InnerTest.class,
            // which would not turn into a valid binary name below.
            if (path.contains("$")) //$NON-NLS-1$
            {
                continue;
            }
            // Turns an entry path into a class name, e.g.
            // /com/_1c/g5/v8/dt/debug/ui/viewers/BslWatchExpressionsTest.class loses the leading
            // slash and ".class" and becomes
            // com._1c.g5.v8.dt.debug.ui.viewers.BslWatchExpressionsTest.
            String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
            try
            {
                classes.add(TestRunner.class.getClassLoader().loadClass(name));
            }
            catch (Throwable e)
            {
                System.out.println("FAILED to load " + name); //$NON-NLS-1$
                e.printStackTrace(System.out);
                failures++;
            }
        }
        return failures;
    }

    private static String run(List<Class<?>> classes, int loadFailures)
    {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // JUnit loads classes through the thread context class loader, so it is set to the
        // bundle's loader; the finally block restores it because the display thread serves the
        // whole IDE.
        thread.setContextClassLoader(TestRunner.class.getClassLoader());
        try
        {
            SummaryGeneratingListener summary = new SummaryGeneratingListener();
            PrintWriter out = new PrintWriter(System.out, true);
            String file = System.getProperty(RESULT_PROPERTY);
            TestExecutionListener report = file == null ? new TestExecutionListener() {}
                : new LegacyXmlReportGeneratingListener(Path.of(file).resolveSibling("surefire-reports"), out); //$NON-NLS-1$
            // Auto-registration is off and only Jupiter is added, so no other engine found on the
            // class path can take part in the run.
            LauncherFactory
                .create(LauncherConfig.builder()
                    .enableTestEngineAutoRegistration(false)
                    .addTestEngines(new JupiterTestEngine())
                    .build())
                .execute(LauncherDiscoveryRequestBuilder.request()
                    .selectors(classes.stream().map(c -> selectClass(c)).toList())
                    .build(), summary, new Printer(), report);
            TestExecutionSummary s = summary.getSummary();
            // The argument 30 caps each failure's printed stack trace at 30 lines.
            s.printFailuresTo(out, 30);
            s.printTo(out);
            // Aborted tests count as skipped and load failures as failed; e.g. 5 succeeded, 1
            // failure, 2 load failures, 1 skipped and 1 aborted give "5 passed, 3 failed, 2
            // skipped".
            return s.getTestsSucceededCount() + " passed, " + (s.getTotalFailureCount() + loadFailures) //$NON-NLS-1$
                + " failed, " + (s.getTestsSkippedCount() + s.getTestsAbortedCount()) + " skipped"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        finally
        {
            thread.setContextClassLoader(previous);
        }
    }

    private static String stateName(int state)
    {
        // Only the four states named here get a name; any other state, such as STOPPING, is
        // printed as its number.
        switch (state)
        {
        case Bundle.INSTALLED:
            return "INSTALLED"; //$NON-NLS-1$
        case Bundle.RESOLVED:
            return "RESOLVED"; //$NON-NLS-1$
        case Bundle.STARTING:
            return "STARTING"; //$NON-NLS-1$
        case Bundle.ACTIVE:
            return "ACTIVE"; //$NON-NLS-1$
        default:
            return String.valueOf(state);
        }
    }

    /** Prints a line for each finished test (and each failed container). */
    private static final class Printer
        implements TestExecutionListener
    {
        @Override
        public void executionFinished(TestIdentifier id, TestExecutionResult result)
        {
            // Containers such as test classes are printed only when they did not succeed, e.g. a
            // class whose setup failed, so a passing run shows one line per test.
            if (id.isTest() || result.getStatus() != TestExecutionResult.Status.SUCCESSFUL)
            {
                System.out.println(
                    result.getStatus() + " " + name(id) + result.getThrowable().map(t -> ": " + t).orElse("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

        @Override
        public void executionSkipped(TestIdentifier id, String reason)
        {
            System.out.println("SKIPPED " + name(id) + ": " + reason); //$NON-NLS-1$ //$NON-NLS-2$
        }

        private static String name(TestIdentifier id)
        {
            // Tests with a method source get their class's simple name as a prefix, e.g.
            // "BslWatchExpressionsTest." before the display name; any other identifier shows the
            // display name alone.
            return id.getSource()
                .filter(MethodSource.class::isInstance)
                .map(MethodSource.class::cast)
                .map(m -> m.getJavaClass().getSimpleName() + "." + id.getDisplayName()) //$NON-NLS-1$
                .orElse(id.getDisplayName());
        }
    }
}
