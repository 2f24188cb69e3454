package com._1c.g5.v8.dt.internal.debug.ui;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdateListener;

/**
 * Viewer update listener with empty methods, for subclasses that need only some of them.
 */
@SuppressWarnings("restriction")
public class ViewerUpdateAdapter
    implements IViewerUpdateListener
{

    /**
     * Every method here does nothing. A subclass overriding one leaves the other callbacks silent.
     */
    @Override
    public void viewerUpdatesBegin()
    {
        // Nothing to do
    }

    @Override
    public void viewerUpdatesComplete()
    {
        // Nothing to do
    }

    @Override
    public void updateStarted(IViewerUpdate update)
    {
        // Nothing to do
    }

    @Override
    public void updateComplete(IViewerUpdate update)
    {
        // Nothing to do
    }

}
