/*
 * Adapts the platform's expression content provider for BSL debugging: child values and partition
 * sizes come from the shared BslVariableContentProvider, the BSL debug context id is also
 * accepted, and the child count of an indexed partition is its value's size.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.internal.debug.ui.IBslDebugUiConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.internal.ui.model.elements.ExpressionContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.views.variables.IndexedVariablePartition;

/**
 * Implementation of {@link ExpressionContentProvider}, which delegates computation of value children and partition
 * size to {@link BslVariableContentProvider}.
 *
 */
@SuppressWarnings("restriction")
public class BslExpressionContentProvider
    extends ExpressionContentProvider
{
    /**
     * The variable content provider that does the BSL-specific work, so the Expressions view
     * builds children and partitions the same way as the Variables view.
     */
    private final BslVariableContentProvider delegate;

    public BslExpressionContentProvider(BslVariableContentProvider delegate)
    {
        this.delegate = delegate;
    }

    @Override
    protected Object[] getValueChildren(IDebugElement parent, IValue value,
        IPresentationContext context) throws CoreException
    {
        return delegate.getValueChildren(parent, value, context);
    }

    @Override
    protected int computeParitionSize(IIndexedValue value)
    {
        return delegate.computeParitionSize(value);
    }

    @Override
    protected boolean supportsContextId(String id)
    {
        // Accepts the BSL debug context id as well as every id the base provider accepts, and
        // rejects only ids that neither recognises.
        if (!IBslDebugUiConstants.ID_BSL_DEBUG_CONTEXT.equals(id) && !super.supportsContextId(id))
        {
            return false;
        }

        return true;
    }

    @Override
    protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor) throws CoreException
    {
        // A partition of an indexed value reports its own value's size as its child count; for
        // example, a partition over a value of size 250 reports 250. Any other element, or a
        // partition whose value is not indexed, uses the base count.
        if (element instanceof IndexedVariablePartition)
        {
            IValue value = ((IndexedVariablePartition)element).getValue();
            if (value instanceof IIndexedValue)
                return ((IIndexedValue)value).getSize();
        }
        return super.getChildCount(element, context, monitor);
    }
    
    
}
