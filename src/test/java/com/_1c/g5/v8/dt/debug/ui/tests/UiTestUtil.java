package com._1c.g5.v8.dt.debug.ui.tests;

import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/** Waiting in UI tests: spins the SWT event loop (on the UI thread) until a condition holds. */
public final class UiTestUtil
{
    public static final long DEFAULT_TIMEOUT_MILLIS = 10_000;

    private UiTestUtil()
    {
    }

    /** Waits up to {@link #DEFAULT_TIMEOUT_MILLIS} for the condition; throws an AssertionError on timeout. */
    public static void waitUntil(BooleanSupplier condition)
    {
        waitUntil(condition, DEFAULT_TIMEOUT_MILLIS);
    }

    /** Processes UI events until the condition holds; throws an AssertionError after the timeout. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis)
    {
        // Null off the UI thread; the loop then only sleeps and dispatches no events.
        Display display = Display.getCurrent();
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean())
        {
            // The condition is checked before the deadline, so one that holds at the timeout still
            // passes.
            if (System.currentTimeMillis() > deadline)
            {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Sleeps only when no event was dispatched, so pending events are handled without
            // delay.
            if (display == null || !display.readAndDispatch())
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag before failing.
                    Thread.currentThread().interrupt();
                    throw new AssertionError("interrupted while waiting", e); //$NON-NLS-1$
                }
            }
        }
    }

    /** Waits until no job of the family is waiting or running (null: any job). */
    public static void waitForJobs(Object family)
    {
        // find(null) matches every job.
        waitUntil(() -> Job.getJobManager().find(family).length == 0);
    }

    /** Processes the pending UI events. */
    public static void processEvents()
    {
        Display display = Display.getCurrent();
        while (display != null && display.readAndDispatch())
        {
            // keep going
        }
    }
}
