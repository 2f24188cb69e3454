/*
 * Wraps an indexed value so a separate tree node can list its elements. Almost every call is
 * delegated to the wrapped value, including evaluation, so both nodes share one evaluation state.
 * The differences are that the children are the original's indexed elements, the value and detail
 * strings are empty, and isIndexedElementValue is false. Offsets and sizes are passed unchanged,
 * so partitions of this node use the original's index space.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.BslValuePath;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

import java.util.UUID;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * The value behind the "Elements" node of an indexed value: its children are the indexed elements
 * of the original value, not its context children. It is an {@link IIndexedValue}, so large element
 * lists are split into partitions, but not an {@link IBslIndexedValue}, so it gets no "Elements"
 * node of its own.
 */
public class BslIndexedValuePartition
    extends PlatformObject
    implements IBslValue, IIndexedValue
{
    /**
     * The only state; every delegating method reads this reference, so the wrapper reflects later
     * changes to the original.
     */
    private final IBslIndexedValue original;

    /**
     * @param original the indexed value whose elements are shown, cannot be <code>null</code>
     */
    public BslIndexedValuePartition(IBslIndexedValue original)
    {
        this.original = original;
    }

    /**
     * @return the indexed value whose elements are shown
     */
    public IBslIndexedValue getOriginal()
    {
        return original;
    }

    @Override
    public String getModelIdentifier()
    {
        return original.getModelIdentifier();
    }

    @Override
    public IRuntimeDebugClientTarget getDebugTarget()
    {
        return original.getDebugTarget();
    }

    @Override
    public ILaunch getLaunch()
    {
        return original.getLaunch();
    }

    @Override
    public String getReferenceTypeName() throws DebugException
    {
        return original.getReferenceTypeName();
    }

    @Override
    public String getValueString() throws DebugException
    {
        // Empty, so the node shows no value text of its own beside its name.
        return ""; //$NON-NLS-1$
    }

    @Override
    public boolean isAllocated() throws DebugException
    {
        return original.isAllocated();
    }

    @Override
    public IBslVariable[] getVariables() throws DebugException
    {
        // Takes the element range instead of the original's own no-argument children: with initial
        // offset 0 and size 250, this returns elements 0 to 249.
        return original.getVariables(getInitialOffset(), getSize());
    }

    @Override
    public boolean hasVariables() throws DebugException
    {
        // Based on the element count only, so a value with zero elements gives a node that cannot
        // expand.
        return getSize() > 0;
    }

    @Override
    public IVariable getVariable(int offset) throws DebugException
    {
        return original.getVariable(offset);
    }

    @Override
    public IVariable[] getVariables(int offset, int length) throws DebugException
    {
        // Offsets are passed on unchanged, so a partition asking for offset 100, length 100 gets
        // the original's elements 100 to 199.
        return original.getVariables(offset, length);
    }

    @Override
    public int getSize() throws DebugException
    {
        return original.getSize();
    }

    @Override
    public int getInitialOffset()
    {
        return original.getInitialOffset();
    }

    @Override
    public String getDetailString() throws DebugException
    {
        // Empty, like the value string, so selecting the node shows no detail text.
        return ""; //$NON-NLS-1$
    }

    @Override
    public boolean isUnreadable()
    {
        return original.isUnreadable();
    }

    @Override
    public BslValueType getType()
    {
        return original.getType();
    }

    @Override
    public UUID getParentUuid()
    {
        return original.getParentUuid();
    }

    @Override
    public BslValuePath getPath()
    {
        return original.getPath();
    }

    @Override
    public IBslStackFrame getStackFrame()
    {
        return original.getStackFrame();
    }

    @Override
    public boolean isPending()
    {
        return original.isPending();
    }

    @Override
    public boolean isEvaluated()
    {
        return original.isEvaluated();
    }

    @Override
    public void evaluate() throws DebugException
    {
        // Evaluates the original, so the original's node and this one see the same result.
        original.evaluate();
    }

    @Override
    public IEvaluationChain reevaluate()
    {
        return original.reevaluate();
    }

    @Override
    public boolean isIndexedElementValue()
    {
        // False even when the original is itself an element of another indexed value.
        return false;
    }

    @Override
    public void removeVariables()
    {
        // Delegated, so the original's variables are removed as well.
        original.removeVariables();
    }
}
