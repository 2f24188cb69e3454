/*
 * Lets the debug UI edit BSL variables. `editVariable` opens a dialog and applies its result
 * either as a typed value or as an expression, checking each with the variable's verify method
 * first and showing an error dialog when it is rejected. `saveVariable` converts a text expression
 * with `BslValueEditorUtils` and sets it only if verification passes, with no message otherwise.
 * Both return false for variables that are not BSL or not modifiable, which under the
 * `IVariableValueEditor` contract leaves editing to the platform default.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.inject.Inject;

import java.text.MessageFormat;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.actions.IVariableValueEditor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * BSL variable value editor.
 *
 */
public class BslValueEditor
    implements IVariableValueEditor
{
    /**
     * Filled in by Guice injection and handed to the dialog.
     */
    @Inject
    private IResourceServiceProvider resourceServiceProvider;

    @Override
    public boolean editVariable(IVariable variable, Shell shell)
    {
        if (variable instanceof IBslVariable && variable.supportsValueModification())
        {
            IBslVariable bslVariable = (IBslVariable)variable;
            BslValueEditorDialog dial = new BslValueEditorDialog(shell, bslVariable, this.resourceServiceProvider);
            int ret = dial.open();
            // If the dialog is cancelled, the variable is left unchanged, but the method still
            // returns true below.
            if (ret == Window.OK)
                try
                {
                    BslValueEditorDialog.ResultType resultType = dial.getResultType();
                    if (resultType == BslValueEditorDialog.ResultType.TYPED_MODIFICATION)
                    {
                        Object value = dial.getTypedValue();
                        // A null value from the dialog sets nothing and shows nothing.
                        if (value != null)
                        {
                            // The value is checked before it is set. A rejected value is shown in
                            // the error message through `MessageFormat`.
                            if (bslVariable.verifyTypedValue(value))
                            {
                                bslVariable.setTypedValue(value);
                            }
                            else
                            {
                                String errorMessage = MessageFormat.format(Messages.BslValueEditor_Value__0__not_allowed, value);
                                ErrorDialog.openError(shell, Messages.BslValueEditor_Error_title, errorMessage,
                                    DebugUiPlugin.createErrorStatus(errorMessage));
                            }
                        }
                    }
                    else if (resultType == BslValueEditorDialog.ResultType.EXPRESSION)
                    {
                        String exp = dial.getExpression();
                        // A null expression, like a null typed value, is skipped silently.
                        if (exp != null)
                        {
                            if (bslVariable.verifyValue(exp))
                            {
                                bslVariable.setValue(exp);
                            }
                            else
                            {
                                String errorMessage = MessageFormat.format(Messages.BslValueEditor_Value__0__not_allowed, exp);
                                ErrorDialog.openError(shell, Messages.BslValueEditor_Error_title, errorMessage,
                                    DebugUiPlugin.createErrorStatus(errorMessage));
                            }
                        }
                    }
                    else
                    {
                        // The dialog only defines these two result types, so any other one is a
                        // programming error.
                        throw new AssertionError(String.format("Unsupported result type: %s", resultType)); //$NON-NLS-1$
                    }
                }
                catch (DebugException e)
                {
                    // A `DebugException` from verifying or setting is shown to the user and also
                    // logged.
                    ErrorDialog.openError(shell, Messages.BslValueEditor_Error, Messages.BslValueEditor_Error_occurred,
                        e.getStatus());
                    DebugUiPlugin.log(e);
                }
            // Returning true tells the platform the edit was handled, whether or not anything was
            // changed.
            return true;
        }
        else
        {
            return false;
        }

    }

    @Override
    public boolean saveVariable(IVariable variable, String expression, Shell parent)
    {
        if (variable instanceof IBslVariable && variable.supportsValueModification())
        {
            IBslVariable bslVariable = (IBslVariable)variable;
            try
            {
                String queryExpression = BslValueEditorUtils.getQueryExpression(expression);
                // If verification fails, nothing is set and no message is shown, yet the method
                // still returns true.
                if (bslVariable.verifyValue(queryExpression))
                    bslVariable.setValue(queryExpression);
            }
            catch (DebugException e)
            {
                ErrorDialog.openError(parent, Messages.BslValueEditor_Error, Messages.BslValueEditor_Error_occurred,
                    e.getStatus());
                DebugUiPlugin.log(e);
            }
            return true;
        }
        else
            return false;
    }
}
