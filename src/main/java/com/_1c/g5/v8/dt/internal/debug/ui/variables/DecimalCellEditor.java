/*
 * Text cell editor whose validator accepts BigDecimal values and strings that the BigDecimal
 * constructor can parse. Any other string gets the localized real-number message.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class DecimalCellEditor
    extends TextCellEditor
{

    public DecimalCellEditor(Composite parent)
    {
        super(parent);
        setValidator(new ICellEditorValidator()
        {
            @Override
            public String isValid(Object object)
            {
                // A value that is already a BigDecimal passes without parsing.
                if (object instanceof BigDecimal)
                    return null;
                // Any other value is treated as a String. For example, "1.5e3" parses and passes,
                // while "1,5" throws NumberFormatException and gets the message.
                String string = (String)object;
                try
                {
                    new BigDecimal(string);
                }
                catch (NumberFormatException exception)
                {
                    return Messages.DecimalCellEditor_Only_real_numbers_are_allowed;
                }
                return null;
            }
        });

    }

}
