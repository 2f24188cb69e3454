/*
 * Opens the property dialog of a single BSL breakpoint selected in a view; selectionChanged
 * records that breakpoint and run shows its properties.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

@SuppressWarnings("restriction")
public class BslBreakpointPropertiesAction
    implements IObjectActionDelegate
{

    /**
     * Set by selectionChanged; it is null when the last single selection was not a BSL breakpoint,
     * and then run does nothing.
     */
    private IBslBreakpoint breakpoint;

    @Override
    public void run(IAction action)
    {
        if (breakpoint != null)
        {
            PreferenceDialog dialog = PreferencesUtil
                .createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), breakpoint, null, null, null);
            if (dialog != null)
            {
                // The dialog may be null, so it is opened only when one was built.
                dialog.open();
            }
        }

    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection structuredSelection = (IStructuredSelection)selection;
            // An empty or multiple selection returns early and leaves the stored breakpoint as it
            // was; a selection that is not structured also leaves it unchanged.
            if (structuredSelection.isEmpty() || structuredSelection.size() > 1)
            {
                return;
            }
            Object element = structuredSelection.getFirstElement();
            if (element instanceof IBslBreakpoint)
            {
                breakpoint = (IBslBreakpoint)element;
            }
            else
            {
                breakpoint = null;
            }
        }

    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        // Do nothing
    }

}
