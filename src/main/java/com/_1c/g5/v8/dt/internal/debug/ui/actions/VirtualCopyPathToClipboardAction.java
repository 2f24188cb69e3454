/*
 * Puts a text path for a single selected variable or expression on the system clipboard as plain
 * text. getPath decides both whether the action is enabled and what gets copied. A BSL variable
 * gives its value's path, or its watch-expression text when it has no value or its value has no
 * path; any other expression gives its own text.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.BslValuePath;

import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Copies the access path of the one selected element, such as a.b[1], to the clipboard.
 */
@SuppressWarnings("restriction")
public class VirtualCopyPathToClipboardAction
    extends SelectionProviderAction
{
    private final TreeModelViewer viewer;

    public VirtualCopyPathToClipboardAction(TreeModelViewer viewer)
    {
        super(viewer, Messages.VirtualCopyPathToClipboardAction_Copy_path);
        this.viewer = viewer;
        // Initial enablement from the viewer's current selection.
        selectionChanged(getStructuredSelection());
    }

    @Override
    public void selectionChanged(IStructuredSelection selection)
    {
        setEnabled(getPath(selection) != null);
    }

    @Override
    public void run()
    {
        String path = getPath(getStructuredSelection());
        if (path != null)
        {
            // The clipboard is created on the viewer's display and disposed right after the
            // contents are set, since an SWT clipboard holds native resources.
            Clipboard clipboard = new Clipboard(viewer.getControl().getDisplay());
            try
            {
                clipboard.setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
            }
            finally
            {
                clipboard.dispose();
            }
        }
    }

    private static String getPath(IStructuredSelection selection)
    {
        if (selection.size() != 1)
        {
            return null;
        }
        Object element = selection.getFirstElement();
        if (element instanceof IBslVariable)
        {
            IBslVariable variable = (IBslVariable)element;
            BslValuePath path = variable.getValue() == null ? null : variable.getValue().getPath();
            // A variable without a value or a value path still yields its watch-expression text,
            // so the action stays enabled for it.
            return path != null ? path.toString() : variable.toWatchExpression();
        }
        if (element instanceof IExpression)
        {
            // Watch expressions and other expressions copy the text they were created with.
            return ((IExpression)element).getExpressionText();
        }
        return null;
    }
}
