/* Stand-in (stubs/host): the host's plain Values view delegate, a tree of the value's children. */
package com._1c.g5.v8.dt.stubs.host;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.ui.values.IValuesViewDelegate;

import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Shows the variables of a BSL value as a tree of "name = value" items; the filter keeps the
 * top-level variables whose name contains the text.
 */
public class TreeValuesViewDelegate
    implements IValuesViewDelegate
{
    private TreeViewer viewer;
    private String filter = ""; //$NON-NLS-1$

    @Override
    public boolean matches(IValue value)
    {
        return "com._1c.g5.v8.dt.debug".equals(value.getModelIdentifier()); //$NON-NLS-1$
    }

    @Override
    public Viewer createContent(Composite parent, IWorkbenchPart part, IValue presentation)
    {
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new VariablesContent());
        viewer.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                IVariable variable = (IVariable)element;
                try
                {
                    return variable.getName() + " = " + variable.getValue().getValueString(); //$NON-NLS-1$
                }
                catch (DebugException e)
                {
                    return e.getMessage();
                }
            }
        });
        viewer.addFilter(new ViewerFilter()
        {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element)
            {
                try
                {
                    return !(parentElement instanceof IValue)
                        || ((IVariable)element).getName().toLowerCase().contains(filter.toLowerCase());
                }
                catch (DebugException e)
                {
                    return true;
                }
            }
        });
        return viewer;
    }

    @Override
    public void setInput(IValue value, IBslStackFrame frame)
    {
        viewer.setInput(value);
    }

    @Override
    public void refresh()
    {
        viewer.refresh();
    }

    @Override
    public List<Object> getSelectionPath()
    {
        ITreeSelection selection = viewer.getStructuredSelection() instanceof ITreeSelection
            ? (ITreeSelection)viewer.getStructuredSelection() : null;
        if (selection == null || selection.isEmpty())
        {
            return null;
        }
        TreePath path = selection.getPaths()[0];
        Object[] segments = new Object[path.getSegmentCount()];
        for (int i = 0; i < segments.length; i++)
        {
            segments[i] = path.getSegment(i);
        }
        return Arrays.asList(segments);
    }

    @Override
    public void filter(String filterString)
    {
        filter = filterString;
        if (viewer != null && !viewer.getControl().isDisposed())
        {
            viewer.refresh();
        }
    }

    /**
     * The variables of the input value, and of each variable's value.
     */
    private static final class VariablesContent
        implements ITreeContentProvider
    {
        @Override
        public Object[] getElements(Object input)
        {
            return getVariables((IValue)input);
        }

        @Override
        public Object[] getChildren(Object parent)
        {
            try
            {
                return getVariables(((IVariable)parent).getValue());
            }
            catch (DebugException e)
            {
                return new Object[0];
            }
        }

        @Override
        public Object getParent(Object element)
        {
            return null;
        }

        @Override
        public boolean hasChildren(Object element)
        {
            try
            {
                return ((IVariable)element).getValue().hasVariables();
            }
            catch (DebugException e)
            {
                return false;
            }
        }

        private static Object[] getVariables(IValue value)
        {
            try
            {
                return value == null ? new Object[0] : value.getVariables();
            }
            catch (DebugException e)
            {
                return new Object[0];
            }
        }
    }
}
