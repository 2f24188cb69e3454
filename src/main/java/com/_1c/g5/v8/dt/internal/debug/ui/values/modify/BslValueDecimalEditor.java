/*
 * Edits a BigDecimal in a text field. A verify listener rejects any edit that would leave text
 * `BigDecimal` cannot parse, with its own rule for a minus sign, and a modify listener parses the
 * text that was accepted into `result`. The field starts as "0", and `createContent` must run
 * before `setValue`.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import java.math.BigDecimal;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The editor for variable that has decimal type value.
 *
 */
public class BslValueDecimalEditor implements IBslValueTypeEditor<BigDecimal>
{

    private Text input;
    private BigDecimal result;

    @Override
    public void createContent(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        input = new Text(composite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(input);

        // Text that fails to parse keeps the previous `result`.
        input.addModifyListener(e -> {
            try
            {
                result = new BigDecimal(((Text)e.getSource()).getText());
            }
            catch (NumberFormatException ex)
            {
                // do nothing
            }
        });

        input.addVerifyListener(e -> {
            String result = ""; //$NON-NLS-1$
            // Example: with "12" and the caret at 0, typing "-" gives "-12", which is accepted. A
            // second "-" is rejected because the text already contains one.
            if ("-".equals(e.text) && !minusAllowed(this.input.getText())) //$NON-NLS-1$
            {
                e.doit = false;
                return;
            }
            try
            {
                // Builds the text as it would be after the edit by replacing the range from
                // `start` to `end` with the inserted text.
                StringBuilder buf = new StringBuilder(this.input.getText());
                result = buf.replace(e.start, e.end, e.text).toString();
                // not interested in the result of verification, we only need to know, if the string is accepted
                // or not
                new BigDecimal(result);
            }
            catch (NumberFormatException ex)
            {
                e.doit = false;
                // If the rejected text is at most one character, the field is reset to "0". For
                // example, deleting the only digit of "7" would leave "", which cannot be parsed.
                if (result.length() <= 1)
                {
                    this.input.setText(String.valueOf(0));
                }
            }
        });

        // `setText` fires the verify and modify listeners, so `result` becomes zero here.
        input.setText(String.valueOf(0));
    }

    @Override
    public void setValue(BigDecimal value)
    {
        // `result` is updated through the modify listener rather than assigned directly; the
        // `toString` form, including exponent notation such as 1E+3, parses back.
        input.setText(value.toString());
    }

    @Override
    public BigDecimal getResult()
    {
        return result;
    }

    @Override
    public Class<BigDecimal> getModificationType()
    {
        return BigDecimal.class;
    }

    @Override
    public String getLabel()
    {
        return Messages.BslValueDecimalEditor_Decimal;
    }

    private boolean minusAllowed(String text)
    {
        // `x` is the start of the selection, which is the caret position when nothing is selected.
        int selectionCursorIndex = input.getSelection().x;
        if (selectionCursorIndex == 0 && text.indexOf('-') == -1)
        {
            return true;
        }
        return false;
    }

}
