/*
 * At workbench startup, a task is queued on the UI thread that adds one shared part listener to
 * the active window's pages. The first time a debug view with a tree viewer is activated, that
 * listener adds a collapse listener to the viewer. When a node holding an evaluated BSL variable
 * is collapsed, `removeVariables` is called on the variable's value and on each direct child's
 * value. The shared listener keeps the set of views it has already hooked, and a view leaves the
 * set when it closes.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPageService;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Debug views initializer.
 *
 *
 */
public class DebugViewsInitializer
    implements IStartup
{

    @Override
    public void earlyStartup()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        Display display = workbench.getDisplay();
        // Workbench windows are read on the UI thread, and the display may already be disposed by
        // the time this task runs.
        display.asyncExec(() -> {
            if (!display.isDisposed())
            {
                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                // If no window is active when the task runs, nothing is hooked and the task is not
                // retried.
                if (window != null)
                {
                    IPageService pageService = window.getService(IPageService.class);
                    if (pageService != null)
                    {
                        addDebugViewerListener(pageService);
                    }
                }
            }
        });
    }

    private void addDebugViewerListener(IPageService pageService)
    {
        // A single part listener serves every page, so its set of hooked views spans all pages of
        // this window.
        IPartListener2 pageListener = new PartListener();
        IPageListener listener = new IPageListener()
        {
            @Override
            public void pageOpened(IWorkbenchPage page)
            {
                page.addPartListener(pageListener);
            }

            @Override
            public void pageClosed(IWorkbenchPage page)
            {
            }

            @Override
            public void pageActivated(IWorkbenchPage page)
            {
            }
        };
        pageService.addPageListener(listener);
        // Pages opened before the page listener was added never fire `pageOpened`, so the current
        // active page is hooked directly.
        if (pageService.getActivePage() != null)
        {
            pageService.getActivePage().addPartListener(pageListener);
        }
    }

    private static class PartListener
        implements IPartListener2
    {

        private final Set<AbstractDebugView> alreadyOpened = Sets.newConcurrentHashSet();

        @Override
        public void partClosed(IWorkbenchPartReference partRef)
        {
            IWorkbenchPart part = partRef.getPart(false);
            if (part instanceof AbstractDebugView)
            {
                // Dropping a closed view from the set lets a reopened view be hooked again.
                alreadyOpened.remove(part);
            }
        }

        @Override
        public void partActivated(IWorkbenchPartReference partRef)
        {
            IWorkbenchPart part = partRef.getPart(false);
            // `add` returns false for a view already in the set, so re-activation adds no second
            // tree listener. The view is recorded before the viewer check, so a view whose viewer
            // is not a tree is not checked again.
            if (part instanceof AbstractDebugView && alreadyOpened.add((AbstractDebugView)part)
                && ((AbstractDebugView)part).getViewer() instanceof TreeViewer)
            {
                TreeViewer treeViewer = (TreeViewer)((AbstractDebugView)part).getViewer();
                treeViewer.addTreeListener(
                    new DebugViewTreeViewerListener()
                );
            }
        }

    }

    private static class DebugViewTreeViewerListener
        implements ITreeViewerListener
    {

        @Override
        public void treeExpanded(TreeExpansionEvent event)
        {
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event)
        {
            if (event.getElement() instanceof IBslVariable)
            {
                IBslVariable variable = (IBslVariable)event.getElement();
                // Only a variable that has been evaluated and has a value is cleared.
                if (variable.getValue() != null && variable.isEvaluated())
                {
                    try
                    {
                        // Remove variables of the child values
                        Arrays.stream(variable.getValue().getVariables())
                            .filter(v -> v != null && v.getValue() != null)
                            .forEach(v -> {
                                // Only direct children are cleared here; deeper levels are reached
                                // only through those children's own removal.
                                v.getValue().removeVariables();
                            });
                        // Remove variables of the collapsed value itself
                        variable.getValue().removeVariables();
                    }
                    catch (Throwable e)
                    {
                        // Any failure is logged, and a `CoreException` is logged with its nested
                        // cause.
                        DebugUiPlugin.log(e);
                    }
                }
            }
        }

    }

}
