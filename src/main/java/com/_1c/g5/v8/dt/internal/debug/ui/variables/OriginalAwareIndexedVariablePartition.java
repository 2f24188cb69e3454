/*
 * An indexed variable partition that also keeps the indexed value it was created over, available
 * through getOriginal. BslVariableContentProvider creates one of these for each partition of a
 * non-BSL indexed value.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.internal.ui.views.variables.IndexedVariablePartition;

public class OriginalAwareIndexedVariablePartition
    extends IndexedVariablePartition
{

    private final IIndexedValue original;

    public OriginalAwareIndexedVariablePartition(IDebugElement variable, IIndexedValue value, int offset, int length)
    {
        super(variable, value, offset, length);
        // The stored reference is the same value object that was passed to the base constructor.
        original = value;
    }

    public IIndexedValue getOriginal()
    {
        return original;
    }
    
}
