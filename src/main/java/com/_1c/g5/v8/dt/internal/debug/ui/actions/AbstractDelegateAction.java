package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Base class for delegate actions.
 */
@SuppressWarnings("restriction")
public abstract class AbstractDelegateAction implements IObjectActionDelegate, IActionDelegate2
{

    /**
     * The active part the associated action was contributed to, or <code>null</code> if none.
     */
    private IWorkbenchPart activePart;

    /**
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // Read by getPart, showErrorMessage and getWorkbenchWindow, and cleared by dispose.
        activePart = targetPart;
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection sel)
    {
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#dispose()
     */
    @Override
    public void dispose()
    {
        // After dispose, getPart falls back to the plugin's active part, showErrorMessage does
        // nothing and getWorkbenchWindow returns null.
        activePart = null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
     */
    @Override
    public void init(IAction action)
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
     */
    @Override
    public void runWithEvent(IAction action, Event event)
    {
        // Event-driven invocation goes through run(IAction), so subclasses only implement run.
        run(action);
    }

    /**
     * Returns the active <code>IWorkbenchPart</code> or <code>null</code> if none.
     */
    protected IWorkbenchPart getPart() {
        // Prefers the part the action was contributed to, and asks the plugin only when none was
        // set.
        if (activePart != null) {
            return activePart;
        }
        return DebugUiPlugin.getActivePart();
    }

    /**
     * Returns the current selection in the active perspective.
     */
    protected IStructuredSelection getCurrentSelection() {
        // Null when there is no active page or the page selection is not structured, such as a
        // text selection.
        IWorkbenchPage page = DebugUiPlugin.getActivePage();
        if (page != null) {
            ISelection selection = page.getSelection();
            if (selection instanceof IStructuredSelection) {
                return (IStructuredSelection) selection;
            }
        }

        return null;
    }

    /**
     * Shows the error <code>message</code> in the status line.
     *
     * @param message the error message
     */
    protected void showErrorMessage(String message) {
        // Only a view part has a status line reachable here. For an editor part or no part, the
        // message is dropped.
        if (activePart instanceof IViewPart) {
            IViewSite viewSite = ((IViewPart) activePart).getViewSite();
            IStatusLineManager manager = viewSite.getActionBars().getStatusLineManager();
            manager.setErrorMessage(message);
        }
    }

    /**
     * Returns the workbench window.
     *
     * @return the workbench window or null if none
     */
    protected IWorkbenchWindow getWorkbenchWindow() {
        // Unlike getPart, there is no fallback: null before setActivePart or after dispose.
        if (activePart != null) {
            return activePart.getSite().getWorkbenchWindow();
        }

        return null;
    }
}
