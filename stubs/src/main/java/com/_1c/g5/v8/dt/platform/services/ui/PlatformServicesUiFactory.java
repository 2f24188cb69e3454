/* Stand-in (stubs/): the platform's services UI, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.ui;

import com._1c.g5.v8.dt.platform.services.model.InfobaseReference;

import java.util.function.Predicate;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public interface PlatformServicesUiFactory
{
    /** A viewer whose input is the list of registered infobases passing the filter. */
    ComboViewer createInfobasesViewer(Composite parent, Predicate<InfobaseReference> filter);

    /** A button that lets the user pick an infobase for the viewer. */
    Button createSelectInfobaseButton(Composite parent, ComboViewer viewer);
}
