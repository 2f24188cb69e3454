/* Stand-in (stubs/): the IDE's metadata value controls, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.md.ui.controls.value;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.xtext.resource.IResourceServiceProvider;

public class ValueColumnLabelProvider
    extends ColumnLabelProvider
{
    public ValueColumnLabelProvider(IResourceServiceProvider provider)
    {
    }

    @Override
    public String getText(Object element)
    {
        return element == null ? "" : super.getText(element); //$NON-NLS-1$
    }
}
