package com._1c.g5.v8.dt.internal.debug.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.internal.debug.ui.values.ValuesView;

import java.lang.reflect.Field;

import org.eclipse.debug.internal.ui.contexts.DebugContextManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The plug-in's start: its activator, injector and managed services, and its org.eclipse.ui.startup
 * classes.
 */
@SuppressWarnings("restriction")
class StartupTest
{
    @Test
    void debugContextManagerIsCreatedAtStart() throws Exception
    {
        Field field = DebugContextManager.class.getDeclaredField("fgDefault"); //$NON-NLS-1$
        field.setAccessible(true);
        assertNotNull(field.get(null));
    }

    @Test
    void openingTheDebugPerspectiveHidesProjectExplorerAndProblems() throws Exception
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        page.showView(IPageLayout.ID_PROJECT_EXPLORER);
        page.showView(IPageLayout.ID_PROBLEM_VIEW);

        PlatformUI.getWorkbench().showPerspective(IDebugUIConstants.ID_DEBUG_PERSPECTIVE, window);

        assertNotNull(page.findView(IDebugUIConstants.ID_DEBUG_VIEW));
        assertNull(page.findView(IPageLayout.ID_PROJECT_EXPLORER));
        assertNull(page.findView(IPageLayout.ID_PROBLEM_VIEW));
        page.closePerspective(page.getPerspective(), false, false);
    }

    @Test
    void valuesViewOpens() throws Exception
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        assertTrue(page.showView(IBslDebugUiConstants.ID_VALUES_VIEW) instanceof ValuesView);
        page.hideView(page.findView(IBslDebugUiConstants.ID_VALUES_VIEW));
    }
}
