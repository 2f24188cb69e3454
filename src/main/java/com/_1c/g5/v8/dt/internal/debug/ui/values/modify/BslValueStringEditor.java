/*
 * Edits a string value in a multi-line text box and returns it formatted for an expression. The
 * modify listener copies the text into result on every change, so getResult still works after the
 * widgets are disposed. getResult applies BslValueEditorUtils with the top-level flag from
 * construction. createContent must run before setValue, which writes straight into the text box.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * {@link String} editor
 * 
 *
 */
public class BslValueStringEditor
    implements IBslValueTypeEditor<String>
{

    private Text input;
    /**
     * Starts empty so getResult returns a valid string even if the text is never edited.
     */
    private String result = ""; //$NON-NLS-1$
    private boolean isTopVariable;

    /**
     * Creates new instance
     * @param isTopVariable defines if variable is a top-level variable
     */
    public BslValueStringEditor(boolean isTopVariable)
    {
        this.isTopVariable = isTopVariable;
    }

    @Override
    public void createContent(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        input = new Text(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(input);
        input.addModifyListener(e -> {
            this.result = input.getText();
        });
    }

    @Override
    public void setValue(String value)
    {
        // Requires createContent to have created input; setting the text also fires the modify
        // listener, which updates result.
        input.setText(value);
    }

    @Override
    public String getResult()
    {
        return BslValueEditorUtils.getStringValueExpression(result, isTopVariable);
    }

    @Override
    public Class<String> getModificationType()
    {
        return String.class;
    }

    @Override
    public String getLabel()
    {
        return Messages.BslValueStringEditor_String;
    }

}
