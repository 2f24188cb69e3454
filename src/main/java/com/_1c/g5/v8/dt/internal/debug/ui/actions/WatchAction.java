/*
 * Turns the single selected BSL variable or expression into watch-expression text. run registers a
 * new watch expression with the debug plug-in's expression manager and binds it to the current
 * debug context when that context is a debug element or a launch. It then opens the Expressions
 * view on the active page. The same getExpressionText check drives both enablement and run.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Adds a watch expression of the one selected BSL variable or expression, evaluated in the current debug
 * context, and shows the Expressions view.
 */
@SuppressWarnings("restriction")
public class WatchAction
    extends SelectionProviderAction
{

    public WatchAction(TreeModelViewer viewer)
    {
        super(viewer, Messages.WatchAction_Watch);
        setImageDescriptor(DebugUiPlugin.getImageDescriptor(DebugUiPlugin.IMG_WATCH_EXPRESSION));
        setDisabledImageDescriptor(DebugUiPlugin.getImageDescriptor(DebugUiPlugin.IMG_WATCH_EXPRESSION_DISABLED));
        // Initial enablement for the current selection.
        selectionChanged(getStructuredSelection());
    }

    @Override
    public void selectionChanged(IStructuredSelection selection)
    {
        setEnabled(getExpressionText(selection) != null);
    }

    @Override
    public void run()
    {
        String text = getExpressionText(getStructuredSelection());
        if (text == null)
        {
            return;
        }
        IExpressionManager manager = DebugPlugin.getDefault().getExpressionManager();
        IWatchExpression expression = manager.newWatchExpression(text);
        // The expression is added before its context is set; if the debug context is neither a
        // debug element nor a launch, it stays without a context.
        manager.addExpression(expression);
        IAdaptable context = DebugUITools.getDebugContext();
        if (context instanceof IDebugElement)
        {
            expression.setExpressionContext((IDebugElement)context);
        }
        else if (context instanceof ILaunch)
        {
            // For a launch, the expression is bound to the launch's debug target.
            expression.setExpressionContext(((ILaunch)context).getDebugTarget());
        }
        // With no active page the expression is still added; only the view is not shown.
        IWorkbenchPage page = DebugUiPlugin.getActivePage();
        if (page != null)
        {
            try
            {
                page.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
            }
            catch (PartInitException e)
            {
                // A view that fails to open is logged, and the expression stays added.
                DebugUiPlugin.log(e);
            }
        }
    }

    private static String getExpressionText(IStructuredSelection selection)
    {
        // A BSL variable gives its watch-expression text, not its name. It is checked before
        // IExpression, so an element implementing both uses the variable form.
        if (selection.size() == 1 && selection.getFirstElement() instanceof IBslVariable)
        {
            return ((IBslVariable)selection.getFirstElement()).toWatchExpression();
        }
        if (selection.size() == 1 && selection.getFirstElement() instanceof IExpression)
        {
            return ((IExpression)selection.getFirstElement()).getExpressionText();
        }
        return null;
    }
}
