/* Stand-in (stubs/): the platform's services UI, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.ui;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo viewer; the stand-in offers no completion while typing.
 */
public class AutoCompleteComboViewer
    extends ComboViewer
{
    public AutoCompleteComboViewer(Composite parent)
    {
        super(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
    }
}
