/* Stand-in (stubs/): the platform services UI: the infobase viewer and its select button. */
package com._1c.g5.v8.dt.stubs.platform;

import com._1c.g5.v8.dt.platform.services.model.InfobaseReference;
import com._1c.g5.v8.dt.platform.services.ui.PlatformServicesUiFactory;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class PlatformServicesUi
    implements PlatformServicesUiFactory
{
    private final InfobaseManager infobaseManager;

    public PlatformServicesUi(InfobaseManager infobaseManager)
    {
        this.infobaseManager = infobaseManager;
    }

    @Override
    public ComboViewer createInfobasesViewer(Composite parent, Predicate<InfobaseReference> filter)
    {
        ComboViewer viewer = new ComboViewer(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new LabelProvider());
        viewer.setInput(infobaseManager.getAll().stream().filter(filter).collect(Collectors.toList()));
        return viewer;
    }

    @Override
    public Button createSelectInfobaseButton(Composite parent, ComboViewer viewer)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setText("Select..."); //$NON-NLS-1$
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            ElementListSelectionDialog dialog = new ElementListSelectionDialog(parent.getShell(), new LabelProvider());
            dialog.setTitle("Infobases"); //$NON-NLS-1$
            dialog.setMessage("Select an infobase:"); //$NON-NLS-1$
            dialog.setElements(((List<?>)viewer.getInput()).toArray());
            if (dialog.open() == Window.OK && dialog.getFirstResult() != null)
            {
                viewer.setSelection(new StructuredSelection(dialog.getFirstResult()));
            }
        }));
        return button;
    }
}
