/*
 * Hides the Project Explorer and Problems views whenever the Debug perspective is opened. At
 * startup it queues work on the UI thread that registers a perspective listener with the active
 * window's page service. That listener checks the id of each opened perspective. Only the window
 * that is active when the queued work runs gets the listener.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPageService;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;

public class DebugPerspectiveInitializer
    implements IStartup
{

    @Override
    public void earlyStartup()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        Display display = workbench.getDisplay();
        // This runs later on the UI thread because earlyStartup is not called on it. It is skipped
        // if the display is disposed or no window is active.
        display.asyncExec(() -> {
            if (!display.isDisposed())
            {
                IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
                if (activeWindow != null)
                {
                    IPageService pageService = activeWindow.getService(IPageService.class);
                    if (pageService != null)
                    {
                        addPerspectiveListener(pageService);
                    }
                }
            }
        });
    }

    private void addPerspectiveListener(IPageService pageService)
    {
        pageService.addPerspectiveListener(new PerspectiveAdapter() {

            @Override
            public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective)
            {
                String perspectiveId = perspective.getId();
                // Only opening is handled, so switching back to an already open Debug perspective
                // leaves the views as they are.
                if (IDebugUIConstants.ID_DEBUG_PERSPECTIVE.equals(perspectiveId))
                {
                    IViewPart projectExplorer = page.findView(IPageLayout.ID_PROJECT_EXPLORER);
                    // findView returns null when the view is not on the page, so each hide is
                    // guarded.
                    if (projectExplorer != null)
                    {
                        page.hideView(projectExplorer);
                    }
                    IViewPart eclipseProblemsView = page.findView(IPageLayout.ID_PROBLEM_VIEW);
                    if (eclipseProblemsView != null)
                    {
                        page.hideView(eclipseProblemsView);
                    }
                }
            }

        });
    }
}
