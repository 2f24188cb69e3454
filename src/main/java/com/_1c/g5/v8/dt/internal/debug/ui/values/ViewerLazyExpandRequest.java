/*
 * Expands a lazily filled debug tree level by level along a path of model elements, then selects
 * the last element. The constructor puts the tree ancestors of the path's first element in front
 * of the path. `schedule` then takes the path two elements at a time: it finds the item for the
 * current element, expands it, adds an update listener and requests each child item. When an
 * update shows the next element has arrived, the listener removes itself and repeats one level
 * lower; at the last element it expands to `rootPath` and selects. Indexed-variable partitions
 * found on the way are inserted into `rootPath`, and every listener added is kept so `cleanup` can
 * detach them.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import com._1c.g5.v8.dt.internal.debug.ui.ViewerUpdateAdapter;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslIndexedVariablePartition;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.ITreeModelContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdateListener;
import org.eclipse.debug.internal.ui.views.variables.IndexedVariablePartition;
import org.eclipse.jface.viewers.ILazyTreePathContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Class recursively expand information the viewer tree to the selected path
 * according the list of delegates (variables).
 */
public class ViewerLazyExpandRequest
{

    private TreeViewer viewer;
    private TreePath rootPath;
    /**
     * Copy of the `rootPath` segments that `schedule` shortens from the front as each level is
     * reached; `rootPath` itself may grow when partitions are inserted.
     */
    private List<Object> rootItems;
    /**
     * Set when the expanded target had no child items yet. The listener then re-runs `schedule`
     * with the partition that holds the child as the new target.
     */
    private boolean emptyIndexed;
    private List<IViewerUpdateListener> listeners;

    public ViewerLazyExpandRequest(TreeViewer viewer, List<Object> delegateSelectionPath)
    {
        // The private `schedule` reads indices 0 and 1, so a target and a child to select are both
        // required.
        if (delegateSelectionPath.size() < 2)
        {
            throw new IllegalArgumentException();
        }

        this.viewer = viewer;
        this.rootPath = addAncestorElements(viewer, delegateSelectionPath);
        this.listeners = Lists.newArrayList();
        this.rootItems = Lists.newArrayList();
        for (int i = 0; i < rootPath.getSegmentCount(); i++)
        {
            rootItems.add(rootPath.getSegment(i));
        }
    }

    public void schedule()
    {
        // Starts at the top-level items. Because `rootItems` is shortened as levels are reached, a
        // second call starts from a shorter path.
        schedule(viewer.getTree().getItems(), rootItems);
    }

    public void cleanup()
    {
        for (IViewerUpdateListener listener : listeners)
        {
            if (viewer != null)
                ((ITreeModelContentProvider)viewer.getContentProvider()).removeViewerUpdateListener(listener);
        }
        listeners.clear();
    }

    private void schedule(TreeItem[] items, List<Object> remainingPath)
    {
        // Example: for the path [A, B, C] the target is A and the child is B, and the remaining
        // path becomes [B, C]. The next level then takes B as target and C as child.
        Object targetElement = remainingPath.get(0);
        Object childToSelect = remainingPath.get(1);
        remainingPath.remove(0);

        schedule(targetElement, childToSelect, items, remainingPath);
    }

    private synchronized void schedule(final Object targetElement, final Object childToSelect, final TreeItem[] items,
        final List<Object> remainingPath)
    {
        final Tree tree = viewer.getTree();

        for (TreeItem item : items)
        {
            // Only the given items are searched, not their descendants; each lower level passes
            // the child items of the item matched above it.
            if (targetElement.equals(item.getData()))
            {
                expandNode(tree, item);

                ITreeModelContentProvider contentProvider =
                    (ITreeModelContentProvider)viewer.getContentProvider();

                IViewerUpdateListener listener = new ViewerUpdateAdapter()
                {
                    @Override
                    public void updateComplete(IViewerUpdate update)
                    {
                        Object lastSegment = update.getElementPath().getLastSegment();
                        // lastSegment may be a partition (the Elements node or a range of its elements)
                        // and not targetElement when indexed variable has partition items
                        if ((lastSegment instanceof BslIndexedVariablePartition
                            || lastSegment instanceof IndexedVariablePartition)
                            && !(update instanceof IChildrenUpdate)
                            && (!lastSegment.equals(targetElement) || emptyIndexed))
                        {
                            try
                            {
                                // Reads the partition's own variables to learn whether the child
                                // to select lies inside this partition.
                                IVariable[] partitionItems = ((IVariable)lastSegment).getValue().getVariables();
                                for (IVariable partitionItem : partitionItems)
                                {
                                    if (partitionItem.equals(childToSelect))
                                    {
                                        contentProvider.removeViewerUpdateListener(this);


                                        // The target had no items when expanded, so the partition
                                        // now becomes the target, searched among the same items.
                                        if (emptyIndexed)
                                        {
                                            emptyIndexed = false;
                                            schedule(lastSegment, childToSelect, items, remainingPath);
                                            return;
                                        }

                                        // Rebuilds `rootPath` with the partition placed just
                                        // before the child. For example, [R, A, C] with partition
                                        // P found for C becomes [R, A, P, C].
                                        List<Object> pathItems = Lists.newArrayList();
                                        for (int i = 0; i < rootPath.getSegmentCount(); i++)
                                        {
                                            pathItems.add(rootPath.getSegment(i));
                                        }

                                        // add the partition just found to rootPath
                                        pathItems.add(pathItems.indexOf(childToSelect), lastSegment);

                                        rootPath = new TreePath(pathItems.toArray(new Object[pathItems.size()]));
                                        // Goes one level down with the partition as target and the
                                        // same child to select.
                                        schedule(lastSegment, childToSelect, item.getItems(), remainingPath);
                                        return;
                                    }
                                }
                            }
                            catch (DebugException e)
                            {
                                // A debug failure while reading the partition is rethrown
                                // unchecked from the update callback.
                                throw new IllegalStateException(e);
                            }
                        }

                        if (update instanceof IChildrenCountUpdate && lastSegment.equals(targetElement))
                        {
                            // The expanded target's children are known now: request each, also
                            // those out of view, so that the child to select gets its update.
                            for (int i = 0; i < item.getItemCount(); i++)
                            {
                                contentProvider.updateElement(update.getElementPath(), i);
                            }
                        }

                        // The child has arrived. The code goes down another level if elements
                        // remain; otherwise it expands and selects.
                        if (childToSelect.equals(lastSegment))
                        {
                            // `remainingPath` still holds the child at index 0, so a size above 1
                            // means at least one level lies below it.
                            if (remainingPath.size() > 1)
                            {
                                contentProvider.removeViewerUpdateListener(this);
                                schedule(item.getItems(), remainingPath);
                            }
                            else
                            {
                                // keep listening until the update reaches the full root path
                                if (update.getElementPath().equals(rootPath))
                                {
                                    contentProvider.removeViewerUpdateListener(this);
                                }

                                // This runs on every matching update until the listener is
                                // removed, so the expansion and selection are repeated as updates
                                // arrive.
                                viewer.expandToLevel(rootPath, 1);
                                viewer.setSelection(new StructuredSelection(childToSelect), true);
                            }
                        }
                    }
                };
                contentProvider.addViewerUpdateListener(listener);
                listeners.add(listener);

                // With no child items yet, the request loop below runs zero times and the listener
                // handles the partition path.
                if (item.getItems().length == 0)
                {
                    emptyIndexed = true;
                }

                List<Object> targetPath = Lists.newArrayList();
                // Builds the data path from the root down to `item` by walking parents and
                // inserting each one at the front.
                for (TreeItem pathItem = item; pathItem != null; pathItem = pathItem.getParentItem())
                {
                    targetPath.add(0, pathItem.getData());
                }
                for (int i = 0; i < item.getItems().length; i++)
                {
                    ((ILazyTreePathContentProvider)viewer.getContentProvider()).updateElement(
                        new TreePath(targetPath.toArray()), i);
                }
            }
        }
    }

    /**
     * Expands the node.
     *
     * @param item the item
     */
    private void expandNode(Tree tree, TreeItem item)
    {
        // Redraw stays off while the item expands and the Expand event is sent; the `finally`
        // block turns it back on even if a listener throws.
        tree.setRedraw(false);
        item.setExpanded(true);
        try
        {
            Event event = new Event();
            event.item = item;
            event.type = SWT.Expand;
            // SWT sends no Expand event for a programmatic `setExpanded`, so one is sent by hand
            // to let the viewer's expand listener fill in the children.
            tree.notifyListeners(SWT.Expand, event);
        }
        finally
        {
            tree.setRedraw(true);
        }
    }

    // Prefixes the selection path with the tree ancestors of its first element
    private TreePath addAncestorElements(TreeViewer viewer, List<Object> delegateSelectionPath)
    {
        TreeItem[] items = viewer.getTree().getItems();
        Object firstDelegateInSelectionPath = delegateSelectionPath.get(0);
        // Example: with items X > P (a partition) > D and D first in the path, the ancestors are
        // [X], because P is skipped, so the result is [X, D, ...].
        List<Object> path = getPath(items, firstDelegateInSelectionPath);
        // If the element is not found, or it is a top-level item, the path is used as given.
        if (path == null || path.isEmpty())
        {
            return new TreePath(delegateSelectionPath.toArray(new Object[delegateSelectionPath.size()]));
        }
        // Ancestors are collected nearest first, so they are reversed to run from the top down
        // before the selection path is appended.
        path = Lists.reverse(path);
        path.addAll(delegateSelectionPath);
        return new TreePath(path.toArray(new Object[path.size()]));
    }

    // Returns the ancestors of the element, nearest first and without partitions, or null if not found
    private List<Object> getPath(TreeItem[] items, Object firstDelegateInSelectionPath)
    {
        for (TreeItem item : items)
        {
            // The search is depth-first and the first match wins; a top-level match returns an
            // empty list.
            if (firstDelegateInSelectionPath.equals(item.getData()))
            {
                return Lists.newArrayList();
            }

            List<Object> path = getPath(item.getItems(), firstDelegateInSelectionPath);
            if (path != null)
            {
                // Partitions are left out here. The update listener inserts the partition holding
                // the child into `rootPath` once it finds it.
                if (!(item.getData() instanceof BslIndexedVariablePartition)
                    && !(item.getData() instanceof IndexedVariablePartition))
                {
                    path.add(item.getData());
                }

                return path;
            }
        }

        return null;
    }
}
