/*
 * Supplies children for the Debug view only, computing them again from ThreadGroups on every call.
 * A session element yields its threads; any other element is taken to be a runtime target and
 * yields its sessions. Child count, the requested range and hasChildren all derive from the same
 * full list.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

import org.eclipse.debug.internal.ui.model.elements.ElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * Debug view children of a runtime target, and of its sessions: a target shows its sessions, a
 * session its threads.
 */
@SuppressWarnings("restriction")
public class RuntimeDebugTargetContentProvider
    extends ElementContentProvider
{

    @Override
    protected boolean supportsContextId(String id)
    {
        // Other presentation contexts get no children from this provider.
        return IDebugUIConstants.ID_DEBUG_VIEW.equals(id);
    }

    @Override
    protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor)
    {
        return getAllChildren(element).length;
    }

    @Override
    protected Object[] getChildren(Object parent, int index, int length, IPresentationContext context,
        IViewerUpdate monitor)
    {
        // ElementContentProvider.getElements cuts the index..index+length range the viewer asked
        // for out of the full list.
        return getElements(getAllChildren(parent), index, length);
    }

    @Override
    protected boolean hasChildren(Object element, IPresentationContext context, IViewerUpdate monitor)
    {
        return getAllChildren(element).length > 0;
    }

    private Object[] getAllChildren(Object parent)
    {
        if (parent instanceof IThreadGroup)
        {
            return ThreadGroups.getThreads((IThreadGroup)parent);
        }
        // Any element that is not a session is cast to a runtime target, which throws for other
        // types.
        return ThreadGroups.getThreadGroups((IRuntimeDebugClientTarget)parent);
    }
}
