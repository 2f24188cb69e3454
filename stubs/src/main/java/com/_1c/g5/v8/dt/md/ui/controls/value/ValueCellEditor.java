/* Stand-in (stubs/): the IDE's metadata value controls, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.md.ui.controls.value;

import com._1c.g5.v8.dt.core.platform.IV8Project;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Edits a metadata value in a table cell; the stand-in host has no metadata values, so it shows the
 * record's value read-only.
 */
public class ValueCellEditor
    extends CellEditor
{
    private final ValueRecord record;
    private Label label;

    public ValueCellEditor(ValueRecord record, Table table, FormToolkit toolkit, IV8Project project, boolean flag)
    {
        super(table);
        this.record = record;
    }

    @Override
    protected Control createControl(Composite parent)
    {
        label = new Label(parent, SWT.NONE);
        return label;
    }

    @Override
    protected Object doGetValue()
    {
        return record == null ? null : record.getValue();
    }

    @Override
    protected void doSetFocus()
    {
        label.setFocus();
    }

    @Override
    protected void doSetValue(Object value)
    {
        label.setText(String.valueOf(value));
    }
}
