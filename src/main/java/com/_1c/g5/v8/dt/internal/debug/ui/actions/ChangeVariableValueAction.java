/*
 * Enables itself only while the selection is exactly one variable that supports value
 * modification. On run it asks the debug UI's value editor manager for the editor registered for
 * that variable's model identifier and edits the variable in the given shell. The same getVariable
 * check backs both enablement and run, so run checks the selection again.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.VariableValueEditorManager;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.actions.IVariableValueEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Opens the value editor of the debug model for the one selected modifiable variable.
 */
@SuppressWarnings("restriction")
public class ChangeVariableValueAction
    extends SelectionProviderAction
{
    private final Shell shell;

    public ChangeVariableValueAction(TreeModelViewer viewer, Shell shell)
    {
        super(viewer, Messages.ChangeVariableValueAction_Change_value);
        this.shell = shell;
        // Sets the initial state from the current selection; a JFace action starts out enabled.
        selectionChanged(getStructuredSelection());
    }

    @Override
    public void selectionChanged(IStructuredSelection selection)
    {
        setEnabled(getVariable(selection) != null);
    }

    @Override
    public void run()
    {
        IVariable variable = getVariable(getStructuredSelection());
        if (variable != null)
        {
            IVariableValueEditor editor =
                VariableValueEditorManager.getDefault().getVariableValueEditor(variable.getModelIdentifier());
            // A model with no registered value editor gets no edit, and no message is shown.
            if (editor != null)
            {
                editor.editVariable(variable, shell);
            }
        }
    }

    private static IVariable getVariable(IStructuredSelection selection)
    {
        if (selection.size() == 1 && selection.getFirstElement() instanceof IVariable)
        {
            IVariable variable = (IVariable)selection.getFirstElement();
            // A read-only variable disables the action even when it is the only selection.
            return variable.supportsValueModification() ? variable : null;
        }
        return null;
    }
}
