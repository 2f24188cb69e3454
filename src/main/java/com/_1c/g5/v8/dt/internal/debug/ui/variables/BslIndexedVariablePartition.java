/*
 * Presents an indexed BSL value as a read-only pseudo-variable named by the "elements" message,
 * whose value is a BslIndexedValuePartition built over the same indexed value. Identity, target,
 * launch, stack frame and uuid all come from the wrapped value. Every modify call fails, and every
 * verify call returns false. Equality and hashing use the evaluation state captured at
 * construction plus the wrapped value's stack frame, parent uuid and path, so two partitions built
 * before and after evaluation of the same value are different elements.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.values.BslIndexedValuePartition;
import com.google.common.base.Objects;

import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * BSL indexed variable partition.
 * <p>
 * Doesn't support modification: {@link #setValue(String)} and {@link #setTypedValue(Object)} throw
 * {@link DebugException}, {@link #setValue(IValue)} throws {@link UnsupportedOperationException}.
 * 
 */
@SuppressWarnings("restriction")
public class BslIndexedVariablePartition
    extends PlatformObject
    implements IBslVariable
{
    /**
     * The wrapped indexed value; it supplies identity data and is the source for the partition
     * value.
     */
    private final IBslIndexedValue value;
    /**
     * Snapshot of the wrapped value's evaluation state at construction time; it does not change
     * later and is used only by equals and hashCode.
     */
    private final boolean valueEvaluated;
    private final IBslValue partitionValue;

    public BslIndexedVariablePartition(IBslIndexedValue value)
    {
        this.value = value;
        valueEvaluated = value.isEvaluated();
        // Built once here, so getValue hands out the same partition value instance on every call.
        partitionValue = new BslIndexedValuePartition(value);
    }

    @Override
    public String getModelIdentifier()
    {
        return value.getModelIdentifier();
    }

    @Override
    public IRuntimeDebugClientTarget getDebugTarget()
    {
        return value.getDebugTarget();
    }

    @Override
    public ILaunch getLaunch()
    {
        return value.getLaunch();
    }

    @Override
    public void setValue(String expression) throws DebugException
    {
        throw new DebugException(new Status(IStatus.ERROR, IDebugUIConstants.PLUGIN_ID,
            IDebugUIConstants.INTERNAL_ERROR, Messages.BslIndexedVariablePartition_Modification_not_supported, null));
    }

    @Override
    public void setValue(IValue value)
    {
        throw new UnsupportedOperationException(
            Messages.BslIndexedVariablePartition_Modification_not_supported);
    }

    @Override
    public <T> void setTypedValue(T value) throws DebugException
    {
        throw new DebugException(new Status(IStatus.ERROR, IDebugUIConstants.PLUGIN_ID,
            IDebugUIConstants.INTERNAL_ERROR, Messages.BslIndexedVariablePartition_Modification_not_supported, null));
    }

    @Override
    public boolean supportsValueModification()
    {
        return false;
    }

    @Override
    public boolean verifyValue(String expression) throws DebugException
    {
        return false;
    }

    @Override
    public boolean verifyValue(IValue value) throws DebugException
    {
        return false;
    }

    @Override
    public <T> boolean verifyTypedValue(T value) throws DebugException
    {
        return false;
    }

    @Override
    public IBslValue getValue()
    {
        return partitionValue;
    }

    @Override
    public String getName()
    {
        return Messages.BslIndexedVariablePartition_Elements;
    }

    @Override
    public String getReferenceTypeName() throws DebugException
    {
        // No reference type name is shown for the partition row.
        return ""; //$NON-NLS-1$
    }

    @Override
    public boolean hasValueChanged() throws DebugException
    {
        return false;
    }

    /**
     * Returns object unique identifier.
     * 
     * @return parent identifier of the partitioned value
     */
    public UUID getUuid()
    {
        // Identifies the partition by the parent uuid of the wrapped value, not by a uuid of its
        // own.
        return value.getParentUuid();
    }

    @Override
    public IBslStackFrame getStackFrame()
    {
        return value.getStackFrame();
    }

    @Override
    public String toWatchExpression()
    {
        // Returns null, so no watch expression can be created from a partition.
        return null;
    }

    @Override
    public void evaluate() throws DebugException
    {
        // Empty
    }

    @Override
    public boolean isEvaluated()
    {
        // Reports the partition value's current state, which can differ from the valueEvaluated
        // snapshot used for equality.
        return partitionValue.isEvaluated();
    }

    @Override
    public IEvaluationChain reevaluate()
    {
        // No reevaluation chain; a null result means the partition adds nothing when chains are
        // combined.
        return null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same four components as equals, so equal partitions always get equal hash
        // codes.
        return Objects
            .hashCode(valueEvaluated, value.getStackFrame(), value.getParentUuid(), value.getPath());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BslIndexedVariablePartition other = (BslIndexedVariablePartition)obj;
        // Two partitions are equal only when all four components match, including the evaluated
        // flag captured when each was built.
        if (Objects.equal(valueEvaluated, other.valueEvaluated)
            && Objects.equal(value.getStackFrame(), other.value.getStackFrame())
            && Objects.equal(value.getParentUuid(), other.value.getParentUuid())
            && Objects.equal(value.getPath(), other.value.getPath()))
            return true;
        return false;
    }
}
