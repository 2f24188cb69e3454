package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.internal.debug.ui.IBslDebugUiConstants;

import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Toggle of the Variables view that sorts the variables of BSL frames by name.
 */
@SuppressWarnings("restriction")
public class SortVariablesAction
    implements IViewActionDelegate
{
    private IDebugView view;

    @Override
    public void init(IViewPart view)
    {
        // run relies on this adapter existing and on its viewer being a TreeModelViewer.
        this.view = view.getAdapter(IDebugView.class);
    }

    @Override
    public void run(IAction action)
    {
        TreeModelViewer viewer = (TreeModelViewer)view.getViewer();
        // The checked state is kept as a presentation-context property rather than in the action,
        // so anything reading that context sees it. The refresh rebuilds the shown content with
        // the new value.
        viewer.getPresentationContext().setProperty(IBslDebugUiConstants.PROP_SORT_VARIABLES, action.isChecked());
        viewer.refresh();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection)
    {
        // The toggle does not depend on the selection
    }
}
