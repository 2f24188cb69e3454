package com._1c.g5.v8.dt.debug.ui.tests;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpointFactory;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** Breakpoints, the Breakpoints view and dialogs in the breakpoint tests. */
public final class BreakpointTests
{
    public static final String MODEL = "com._1c.g5.v8.dt.debug";

    private BreakpointTests()
    {
    }

    public static IBreakpointManager manager()
    {
        return DebugPlugin.getDefault().getBreakpointManager();
    }

    public static IBslBreakpointFactory factory()
    {
        BundleContext context = FrameworkUtil.getBundle(BreakpointTests.class).getBundleContext();
        // The factory comes from the OSGi service registry through this bundle's context, so tests
        // use whichever implementation is registered.
        return context.getService(context.getServiceReference(IBslBreakpointFactory.class));
    }

    /** The module of the common module Util in the project "breakpoints". */
    public static IFile moduleFile() throws CoreException
    {
        return BslTestModules.createFile("breakpoints", "src/CommonModules/Util/Module.bsl",
            "Procedure Proc()\n\tA = 1;\nEndProcedure\n");
    }

    /** Removes every breakpoint, registered or not, and waits until an open Breakpoints view shows none. */
    public static void removeBreakpoints() throws CoreException
    {
        // Breakpoints the manager knows are removed together with their markers. Breakpoint
        // markers it never registered are then deleted across the whole workspace.
        manager().removeBreakpoints(manager().getBreakpoints(MODEL), true);
        ResourcesPlugin.getWorkspace().getRoot().deleteMarkers(IBreakpoint.BREAKPOINT_MARKER, true,
            IResource.DEPTH_INFINITE);
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .findView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
        if (view != null)
        {
            Tree tree = (Tree)((AbstractDebugView)view).getViewer().getControl();
            // The view updates asynchronously. Waiting until it is empty keeps its old items out
            // of the next test.
            UiTestUtil.waitUntil(() -> tree.getItemCount() == 0);
        }
    }

    public static AbstractDebugView showBreakpointsView() throws PartInitException
    {
        return (AbstractDebugView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .showView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
    }

    /**
     * Once a shell matching the test opens (a modal dialog, whose event loop runs this), passes it to
     * the action and then presses the dialog's button with that id. Gives up after 10 s.
     */
    public static void whenShellOpens(Predicate<Shell> test, Consumer<Shell> action, int buttonId)
    {
        Display display = Display.getCurrent();
        long deadline = System.currentTimeMillis() + UiTestUtil.DEFAULT_TIMEOUT_MILLIS;
        // The runnable is kept in a one-element array so it can schedule itself again. A lambda
        // cannot refer to its own variable in its initializer.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shell : display.getShells())
            {
                if (shell.isVisible() && test.test(shell))
                {
                    try
                    {
                        action.accept(shell);
                    }
                    finally
                    {
                        // JFace dialogs store each button's id as Integer data. Pressing in
                        // finally closes the dialog even if the action throws, so the modal loop
                        // returns.
                        press(find(shell, Button.class, b -> Integer.valueOf(buttonId).equals(b.getData())));
                    }
                    // Only the first matching shell is handled, and polling stops.
                    return;
                }
            }
            // Past the deadline polling just stops, and the shell stays open.
            if (System.currentTimeMillis() < deadline)
            {
                display.timerExec(50, poll[0]);
            }
        };
        // The timer runs only while an event loop runs, which is the modal dialog's loop once it
        // opens.
        display.timerExec(50, poll[0]);
    }

    /** The first widget of the type under the control (depth first) that passes the test, or null. */
    public static <T extends Widget> T find(Control control, Class<T> type, Predicate<T> test)
    {
        // The control itself is tested before any of its children.
        if (type.isInstance(control) && test.test(type.cast(control)))
        {
            return type.cast(control);
        }
        if (control instanceof Composite)
        {
            for (Control child : ((Composite)control).getChildren())
            {
                T found = find(child, type, test);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the widget: a check box or radio button changes its state first. */
    public static void press(Widget widget)
    {
        // notifyListeners does not change a button's state, so check boxes and radios are toggled
        // first. Push buttons only get the event.
        if (widget instanceof Button && (widget.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
        {
            ((Button)widget).setSelection(!((Button)widget).getSelection());
        }
        widget.notifyListeners(SWT.Selection, new Event());
    }
}
