/*
 * A startup hook whose only effect is one request for the debug context manager, made later on the
 * display thread.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Initializes the debug context manager early in the UI thread once a workbench window is active.
 */
public class DebugContextInitialization
    implements IStartup
{

    @Override
    public void earlyStartup()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        Display display = workbench.getDisplay();
        // earlyStartup is not called on the UI thread, so the work is queued there. Nothing runs
        // if the display is already disposed.
        display.asyncExec(() -> {
            if (!display.isDisposed())
            {
                IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();
                // With no active window, the manager is never requested, and nothing retries
                // later.
                if (win != null)
                {
                    DebugUITools.getDebugContextManager();
                }
            }
        });
    }
}
