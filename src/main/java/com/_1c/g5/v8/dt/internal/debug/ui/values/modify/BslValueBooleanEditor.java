/*
 * Edits a Boolean with one check box whose label shows the localized true or false text, and
 * `result` mirrors the box. `createContent` must run before `setValue`, which writes to the
 * widget.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Variables {@link Boolean} value editor.
 *
 */
public class BslValueBooleanEditor
    implements IBslValueTypeEditor<Boolean>
{

    /** Input component */
    private Button input;
    /** Entered value */
    private Boolean result;

    @Override
    public void createContent(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        input = new Button(composite, SWT.CHECK);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(input);
        input.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The result follows the check box through user clicks and setValue.
                result = input.getSelection();
                input.setText(result ? Messages.BslValueBooleanEditor_True : Messages.BslValueBooleanEditor_False);
            }
        });

        // The editor starts unchecked with `result` false, so `getResult` returns false until the
        // user clicks or `setValue` is called.
        input.setText(Messages.BslValueBooleanEditor_False);
        result = Boolean.FALSE;
    }

    @Override
    public void setValue(Boolean value)
    {
        // `value` must be non-null because it is unboxed for the widget and the label. A
        // programmatic `setSelection` fires no selection event, so `result` and the label are set
        // here directly.
        input.setSelection(value);
        result = value;
        input.setText(value ? Messages.BslValueBooleanEditor_True : Messages.BslValueBooleanEditor_False);
    }

    @Override
    public Boolean getResult()
    {
        return result;
    }

    @Override
    public Class<Boolean> getModificationType()
    {
        return Boolean.class;
    }

    @Override
    public String getLabel()
    {
        return Messages.BslValueBooleanEditor_Boolean;
    }

}
