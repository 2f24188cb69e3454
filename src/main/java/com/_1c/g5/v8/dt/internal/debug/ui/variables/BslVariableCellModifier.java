/*
 * Lets BSL primitive variables be edited in the Variables view value column. Booleans are
 * presented as combo indexes, dates and strings as they are, and numbers as strings. modify
 * compares the edited value with getValue, converts it back to the variable's primitive type and
 * writes it through setTypedValue. Errors from the write are shown in a dialog and logged. Non-BSL
 * elements, other columns and non-primitive values fall back to the default cell modifier.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.elements.adapters.DefaultVariableCellModifier;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.ErrorDialog;

/**
 * Implementation of {@link DefaultVariableCellModifier}
 * which is dealing with BSL primitive values.
 */
public class BslVariableCellModifier
    extends DefaultVariableCellModifier
{
    /**
     * Combo indexes for booleans: index 0 means true and index 1 means false.
     */
    private static final int TRUE = 0;
    private static final int FALSE = 1;

    @Override
    public Object getValue(Object element, String property)
    {
        if (IDebugUIConstants.COLUMN_ID_VARIABLE_VALUE.equals(property)
            && element instanceof IBslVariable)
        {
            IBslVariable variable = (IBslVariable)element;
            IBslValue value = variable.getValue();
            if (value instanceof IBslPrimitiveValue)
            {
                IBslPrimitiveValue primitiveValue = (IBslPrimitiveValue)value;
                if (primitiveValue.getPrimitiveType() == Boolean.class)
                    return (Boolean)primitiveValue.getPrimitiveValue() ? TRUE : FALSE;
                else if (primitiveValue.getPrimitiveType() == Date.class)
                    return primitiveValue.getPrimitiveValue();
                else if (primitiveValue.getPrimitiveType() == BigDecimal.class)
                    return String.valueOf(primitiveValue.getPrimitiveValue());
                else if (primitiveValue.getPrimitiveType() == String.class)
                    return primitiveValue.getPrimitiveValue();
            }
        }
        // Used for other columns, non-BSL elements, non-primitive values and primitive types not
        // listed above.
        return super.getValue(element, property);
    }

    @Override
    public void modify(Object element, String property, Object value)
    {
        // Reads the current value in the same editor form, so an edit that leaves it unchanged,
        // for example the same index or the same string, writes nothing.
        Object oldValue = getValue(element, property);
        if (!value.equals(oldValue))
        {
            if (IDebugUIConstants.COLUMN_ID_VARIABLE_VALUE.equals(property)
                && element instanceof IBslVariable)
            {
                IBslVariable variable = (IBslVariable)element;
                IBslValue bslValue = variable.getValue();
                if (bslValue instanceof IBslPrimitiveValue)
                {
                    IBslPrimitiveValue primitiveValue = (IBslPrimitiveValue)bslValue;
                    if (primitiveValue.getPrimitiveType() == Boolean.class)
                    {
                        // The editor returns a combo index here; 0 writes true, 1 writes false,
                        // and any other index throws.
                        switch ((int)value)
                        {
                        case TRUE:
                            modifyWithType(variable, true, Boolean.class);
                            break;
                        case FALSE:
                            modifyWithType(variable, false, Boolean.class);
                            break;
                        default:
                            throw new IllegalArgumentException(String.format("Unexpected value: %s", value)); //$NON-NLS-1$
                        }
                        return;
                    }
                    else if (primitiveValue.getPrimitiveType() == Date.class)
                    {
                        modifyWithType(variable, (Date)value, Date.class);
                        return;
                    }
                    else if (primitiveValue.getPrimitiveType() == String.class)
                    {
                        modifyWithType(variable, (String)value, String.class);
                        return;
                    }
                    else if (primitiveValue.getPrimitiveType() == BigDecimal.class)
                    {
                        // Parses the edited text back into a number; for example, "3.50" becomes a
                        // BigDecimal with scale 2. Text that is not a number makes the BigDecimal
                        // constructor throw NumberFormatException.
                        modifyWithType(variable, new BigDecimal((String)value), BigDecimal.class);
                        return;
                    }
                }
            }
            // Reached for other columns, non-BSL elements, non-primitive values and primitive
            // types not handled above.
            super.modify(element, property, value);
        }
    }

    /**
     * Modifies {@link IBslVariable} with new {@code value} and {@code type}.
     */
    protected <T> void modifyWithType(IBslVariable variable, T value, Class<T> type)
    {
        try
        {
            // A failed write is reported in an error dialog and logged, and it is not rethrown, so
            // the caller returns normally.
            variable.setTypedValue(value);
        }
        catch (DebugException e)
        {
            ErrorDialog.openError(DebugUiPlugin.getShell(),
                Messages.BslVariableCellModifier_Error,
                Messages.BslVariableCellModifier_Expression_modification_error_occurred, e.getStatus());
            DebugUiPlugin.log(e);
        }
    }
}
