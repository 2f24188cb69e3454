package com._1c.g5.v8.dt.internal.debug.ui.values;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Listener of requests to show a value in the Values view.
 */
public interface IValueInputListener
{

    /**
     * Shows the input, taking the source part as the part the input was selected in.
     *
     * @param source the part the request comes from, cannot be <code>null</code>
     * @param input the element to show
     */
    void inputRequested(IWorkbenchPart source, Object input);
}
