/*
 * Keeps a watch expression's evaluation context in step with the debug context of the workbench
 * window that shows it. When the proxy is installed in a viewer, a system UI job finds that window
 * and registers the proxy with the shared container for the window's debug context service. It
 * then applies the currently active context once. From then on the container receives context
 * changes and drives re-evaluation, while contextActivated sets the expression context only when
 * the expression is not pending and has no value. Disposal clears the window and unregisters the
 * proxy from the container.
 */
package com._1c.g5.v8.dt.debug.ui.viewers;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DefaultExpressionModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.ExpressionEventHandler;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Model proxy for watch expressions. It updates stack frame context via default debug context automatically when the
 * context is changed only when the watch expression has no value and it is not marked as pending.
 * 
 */
public class BslWatchExpressionModelProxy
    extends DefaultExpressionModelProxy
{
    /**
     * Window whose shell hosts the viewer, or the active window as a fallback; it is set in the
     * install job and cleared on dispose, and contextActivated does nothing while it is null.
     */
    private IWorkbenchWindow window;
    /**
     * Container this proxy registered with; it stays null if dispose runs before the install job
     * has run.
     */
    private BslWatchExpressionModelProxyContainer container;

    public BslWatchExpressionModelProxy(IWatchExpression expression)
    {
        super(expression);
    }

    @Override
    public void installed(Viewer viewer)
    {
        super.installed(viewer);

        // The window lookup and registration touch workbench widgets, so they run on the UI thread
        // after installed has returned.
        UIJob job = new UIJob("install watch expression model proxy") //$NON-NLS-1$
        {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                // The proxy may be disposed before the job runs; skipping then keeps a disposed
                // proxy out of the container.
                if (!isDisposed())
                {
                    for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
                    {
                        // Windows are matched by shell, since the window whose shell owns the
                        // viewer control is the one whose debug context applies to this viewer.
                        Control control = viewer.getControl();
                        if (control != null && control.getShell().equals(window.getShell()))
                        {
                            BslWatchExpressionModelProxy.this.window = window;
                            break;
                        }
                    }

                    // Reached when the viewer has no control or no window's shell matches it.
                    if (BslWatchExpressionModelProxy.this.window == null)
                    {
                        BslWatchExpressionModelProxy.this.window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    }

                    IDebugContextService contextService =
                        DebugUITools.getDebugContextManager().getContextService(
                            BslWatchExpressionModelProxy.this.window);
                    // The provider hands out one container per context service, so all proxies in
                    // the same window share one listener.
                    BslWatchExpressionModelProxy.this.container =
                        BslWatchExpressionModelProxyContainer.getContainerProvider().getContainer(contextService);
                    BslWatchExpressionModelProxy.this.container.addWatchExpressionModelProxy(
                        BslWatchExpressionModelProxy.this);

                    // asynchronously check whether the stack frame is changed while the proxy is being installed in the
                    // viewer
                    ISelection activeContext = contextService.getActiveContext();
                    // With no active context there is nothing to apply yet; later changes reach
                    // the proxy through the container.
                    if (activeContext != null)
                    {
                        contextActivated(activeContext);
                    }
                }

                return Status.OK_STATUS;
            }
        };

        // A system job is kept out of the user's progress views.
        job.setSystem(true);
        job.schedule();
    }

    @Override
    public synchronized void dispose()
    {
        super.dispose();
        this.window = null;
        // The container is null when the install job never ran or was skipped.
        if (container != null)
        {
            container.removeWatchExpressionModelProxy(this);
        }
    }

    /**
     * Declared public so the container can read the expression of each registered proxy.
     */
    @Override
    public IExpression getExpression()
    {
        return super.getExpression();
    }

    @Override
    protected DebugEventHandler[] createEventHandlers()
    {
        // Installs a single expression event handler bound to this proxy.
        return new DebugEventHandler[] { new ExpressionEventHandler(this) };
    }

    protected void contextActivated(ISelection selection)
    {
        // Does nothing before the install job has set the window, and ignores selections that are
        // not structured.
        if (this.window != null && selection instanceof IStructuredSelection)
        {
            IDebugElement element = null;
            IStructuredSelection ss = (IStructuredSelection)selection;
            // A selection of two or more elements, or a first element that is neither a debug
            // element nor a launch, leaves element null; a selected launch yields its debug
            // target.
            if (ss.size() < 2)
            {
                Object object = ss.getFirstElement();
                if (object instanceof IDebugElement)
                {
                    element = (IDebugElement)object;
                }
                else if (object instanceof ILaunch)
                {
                    element = ((ILaunch)object).getDebugTarget();
                }
            }

            // The cast relies on the constructor having received a watch expression.
            IWatchExpression expression = (IWatchExpression)getExpression();
            // context is activated only when the expression has no value
            if (expression != null && !expression.isPending() && expression.getValue() == null)
            {
                expression.setExpressionContext(element);
            }
        }
    }
}
