/*
 * Checks what the debug UI plug-in sets up once it has started. This covers its bundle state, an
 * image, injector bindings and services registered as debug event listeners. It also checks the
 * debug context manager singleton, the Debug perspective's views and the Values view. Where the
 * platform keeps the state in a private field, the test reads that field by reflection.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.internal.debug.ui.breakpoints.BslBreakpointManager;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.InlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.values.ValuesView;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslValueReevaluationService;
import com.google.inject.Injector;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.internal.ui.contexts.DebugContextManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in's start: its activator, injector and managed services, and its org.eclipse.ui.startup
 * classes.
 */
@SuppressWarnings("restriction")
class StartupTest
{
    @Test
    void pluginStartsWithItsImagesInjectorAndManagedServices() throws Exception
    {
        DebugUiPlugin plugin = DebugUiPlugin.getDefault();
        assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
        assertNotNull(DebugUiPlugin.getImageDescriptor(DebugUiPlugin.STACKFRAME));

        Injector injector = plugin.getInjector();
        // The interface and the implementation resolve to one instance, so the listener registered
        // below is the same service that the interface yields.
        assertSame(injector.getInstance(InlineDebuggerService.class),
            injector.getInstance(IInlineDebuggerService.class));
        assertTrue(injector.getInstance(ISourceDisplay.class) instanceof CachingBslSourceDisplay);

        // Reads DebugPlugin's private listener list. The test breaks if the platform renames this
        // field.
        Field field = DebugPlugin.class.getDeclaredField("fEventListeners"); //$NON-NLS-1$
        field.setAccessible(true);
        ListenerList<?> listeners = (ListenerList<?>)field.get(DebugPlugin.getDefault());
        for (Class<?> service : List.of(BslBreakpointManager.class, BslValueReevaluationService.class,
            InlineDebuggerService.class))
        {
            Object instance = injector.getInstance(service);
            // Registration may happen after activation, so each service is awaited instead of
            // being checked at once.
            UiTestUtil.waitUntil(() -> Arrays.asList(listeners.getListeners()).contains(instance));
        }
    }

    @Test
    void debugContextManagerIsCreatedAtStart() throws Exception
    {
        // A static field, so it is read with a null receiver. A non-null value means the manager
        // was created at start.
        Field field = DebugContextManager.class.getDeclaredField("fgDefault"); //$NON-NLS-1$
        field.setAccessible(true);
        assertNotNull(field.get(null));
    }

    @Test
    void openingTheDebugPerspectiveHidesProjectExplorerAndProblems() throws Exception
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        // Both views are opened first, so their absence after the switch shows that the
        // perspective hid them.
        page.showView(IPageLayout.ID_PROJECT_EXPLORER);
        page.showView(IPageLayout.ID_PROBLEM_VIEW);

        PlatformUI.getWorkbench().showPerspective(IDebugUIConstants.ID_DEBUG_PERSPECTIVE, window);

        assertNotNull(page.findView(IDebugUIConstants.ID_DEBUG_VIEW));
        assertNull(page.findView(IPageLayout.ID_PROJECT_EXPLORER));
        assertNull(page.findView(IPageLayout.ID_PROBLEM_VIEW));
        // Closes the perspective without saving it or closing the page, leaving the workbench for
        // the other tests.
        page.closePerspective(page.getPerspective(), false, false);
    }

    @Test
    void valuesViewOpens() throws Exception
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        assertTrue(page.showView(IBslDebugUiConstants.ID_VALUES_VIEW) instanceof ValuesView);
        // Hides the view again, so later tests start without it.
        page.hideView(page.findView(IBslDebugUiConstants.ID_VALUES_VIEW));
    }
}
