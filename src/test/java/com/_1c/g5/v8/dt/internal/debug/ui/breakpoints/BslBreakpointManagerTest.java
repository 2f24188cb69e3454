/*
 * Checks when the plug-in's breakpoint manager removes a run-to-line breakpoint. setUp registers
 * exactly one such breakpoint, and tearDown removes all breakpoints so each test starts from that
 * single one. Each test fires synthetic DebugEvent sets through DebugPlugin, with sources built as
 * dynamic proxies by element(). It then counts the breakpoints of MODEL that remain. fire()
 * returns only once its own temporary listener has seen the set, so the assertions run after
 * dispatch.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.MODEL;
import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.manager;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.stubs.breakpoints.BslRunToLineBreakpoint;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plug-in's breakpoint manager removes run-to-line breakpoints when their run ends. */
class BslBreakpointManagerTest
{

    @BeforeEach
    void setUp() throws CoreException
    {
        manager().addBreakpoint(new BslRunToLineBreakpoint(BreakpointTests.moduleFile(), 2));
    }

    @AfterEach
    void tearDown() throws CoreException
    {
        BreakpointTests.removeBreakpoints();
    }

    @Test
    void runToLineBreakpointIsRemovedWhenABslThreadSuspendsAtABreakpoint()
    {
        // A thread suspending with BREAKPOINT detail is the case that removes the breakpoint,
        // leaving zero.
        fire(new DebugEvent(element(IRuntimeDebugTargetThread.class), DebugEvent.SUSPEND, DebugEvent.BREAKPOINT));
        assertEquals(0, manager().getBreakpoints(MODEL).length);
    }

    @Test
    void runToLineBreakpointStaysUntilABreakpointOrTheTargetsEnd()
    {
        IRuntimeDebugTargetThread thread = element(IRuntimeDebugTargetThread.class);
        // A client-request suspend and a thread terminate arrive in one set. Neither counts as
        // reaching a breakpoint, so the count stays at one.
        fire(new DebugEvent(thread, DebugEvent.SUSPEND, DebugEvent.CLIENT_REQUEST),
            new DebugEvent(thread, DebugEvent.TERMINATE));
        assertEquals(1, manager().getBreakpoints(MODEL).length);
        // Only the client target's own TERMINATE clears the breakpoint left by the previous step.
        fire(new DebugEvent(element(IRuntimeDebugClientTarget.class), DebugEvent.TERMINATE));
        assertEquals(0, manager().getBreakpoints(MODEL).length);
    }

    /** Fires the events and waits until the listeners (the manager first, as it listens longer) got them. */
    private static void fire(DebugEvent... events)
    {
        // A one-element array, because the lambda cannot assign a captured local variable.
        boolean[] dispatched = { false };
        // Sets are matched on the identity of their first event, so sets fired elsewhere in the
        // platform are ignored.
        IDebugEventSetListener listener = set -> dispatched[0] |= set[0] == events[0];
        DebugPlugin.getDefault().addDebugEventListener(listener);
        try
        {
            DebugPlugin.getDefault().fireDebugEventSet(events);
            UiTestUtil.waitUntil(() -> dispatched[0]);
        }
        finally
        {
            // The listener is removed in finally, so a timed-out wait does not leave it registered
            // for later tests.
            DebugPlugin.getDefault().removeDebugEventListener(listener);
        }
    }

    /** A debug element of the BSL model that knows nothing more. */
    private static <T> T element(Class<T> type)
    {
        // The proxy implements only the requested interface and answers three methods itself.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, method, args) -> switch (method.getName())
            {
            case "getModelIdentifier" -> MODEL;
            // Identity equality and identityHashCode keep each proxy distinct, so a manager
            // comparing event sources sees two different elements.
            case "equals" -> proxy == args[0];
            case "hashCode" -> System.identityHashCode(proxy);
            // Boolean methods answer false instead of null, because a proxy returning null for a
            // primitive return type throws on unboxing.
            default -> method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
    }
}
