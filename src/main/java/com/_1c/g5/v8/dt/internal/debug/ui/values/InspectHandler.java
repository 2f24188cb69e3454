/*
 * Opens the Values view and then hands it the first selected element together with the active
 * part. The order matters: showView has to succeed before the manager notifies listeners, and a
 * PartInitException aborts the command as an ExecutionException, so no request is sent in that
 * case.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import com._1c.g5.v8.dt.internal.debug.ui.IBslDebugUiConstants;
import com.google.inject.Inject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Shows the selected BSL variable or expression in the Values view.
 */
public class InspectHandler
    extends AbstractHandler
{
    /**
     * Injected by Guice; it forwards the request to the registered listeners.
     */
    @Inject
    private ValueInputListenerManager valueInputListenerManager;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // An empty selection gives a null element, which is still passed on.
        Object element = HandlerUtil.getCurrentStructuredSelection(event).getFirstElement();
        // Read before showView, so the source is the part where the selection was made, not the
        // Values view that is about to be activated.
        IWorkbenchPart source = HandlerUtil.getActivePartChecked(event);
        try
        {
            HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage().showView(
                IBslDebugUiConstants.ID_VALUES_VIEW);
        }
        catch (PartInitException e)
        {
            throw new ExecutionException(e.getMessage(), e);
        }
        // Reached only after the view was shown without error.
        valueInputListenerManager.notifyValuesInputRequested(source, element);
        return null;
    }
}
