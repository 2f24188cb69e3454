/*
 * Supplies the children shown under variables in the variables tree, and it also accepts the BSL
 * debug context. A BSL indexed value always gets one BslIndexedVariablePartition node, followed by
 * its context children. Other indexed values are split into fixed-size
 * OriginalAwareIndexedVariablePartition nodes when the partition size is above 1. Everything else
 * falls back to the variables of the logical or original value. computeParitionSize returns 1 for
 * BSL values on debug targets older than V8 3.21, so getValueChildren never splits those values.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.IBslDebugUiConstants;
import com._1c.g5.v8.dt.platform.version.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IIndexedValue;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.model.elements.VariableContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.views.variables.IndexedVariablePartition;

/**
 * The provider for getting children of variables from model
 *
 */
public class BslVariableContentProvider extends VariableContentProvider
{
	/*
	 * (non-Javadoc)
	 * 
	 * Supports the BSL debugging context in addition to the contexts supported by the base provider.
	 * 
	 * @see
	 * org.eclipse.debug.internal.ui.model.elements.VariableContentProvider#supportsContextId(java.lang.String)
	 */
	@Override
	protected boolean supportsContextId(String id)
	{
		// The BSL context id is accepted even when the base provider does not recognise it; any
		// other id is left to the base check.
		if (IBslDebugUiConstants.ID_BSL_DEBUG_CONTEXT.equals(id) || super.supportsContextId(id))
			return true;
		return false;
	}

	@Override
	protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor)
			throws CoreException
	{
		// For a partition node, the count comes from the size of the partition's value when that
		// value is indexed; every other element uses the base count.
		if (element instanceof IndexedVariablePartition)
		{
			IValue value = ((IndexedVariablePartition)element).getValue();
			if (value instanceof IIndexedValue)
			{
				return ((IIndexedValue)value).getSize();
			}
		}
		return super.getChildCount(element, context, monitor);
	}

	@Override
	protected Object[] getValueChildren(IDebugElement parent, IValue value, IPresentationContext context)
			throws CoreException
	{
		// BSL indexed values never go through size-based splitting: the single partition node
		// always comes first, then the value's context children.
		if (value instanceof IBslIndexedValue)
		{
			IBslIndexedValue indexedValue = (IBslIndexedValue)value;
			List<IVariable> children = new ArrayList<>();
			children.add(new BslIndexedVariablePartition(indexedValue));
			children.addAll(Arrays.asList(indexedValue.getContextChildren()));
			return children.toArray(new IVariable[children.size()]);
		}
		// Checked before getLogicalValue, so the base lookup is never handed a null value.
		if (value == null)
		{
			return EMPTY;
		}
		IValue logicalValue = getLogicalValue(value, context);
		if (logicalValue instanceof IIndexedValue)
		{
			IIndexedValue indexedValue = (IIndexedValue)logicalValue;
			// Splitting happens only for sizes above 1, so a size of 1 falls through to the plain
			// variable list below.
			int partitionSize = computeParitionSize(indexedValue);
			if (partitionSize > 1)
			{
				int offset = indexedValue.getInitialOffset();
				int length = indexedValue.getSize();
				// Calculating number of partitions
				int numPartitions = length / partitionSize;
				int remainder = length % partitionSize;
				if (remainder > 0)
					numPartitions++;
				IVariable[] partitions = new IVariable[numPartitions];
				for (int i = 0; i < numPartitions - 1; i++)
				{
					partitions[i] = new OriginalAwareIndexedVariablePartition(parent, indexedValue, offset,
							partitionSize);
					offset += partitionSize;
				}
				// A zero remainder means the last partition is full. For example, a length of 200
				// with a size of 100 gives 2 partitions of 100 each.
				if (remainder == 0)
				{
					remainder = partitionSize;
				}
				partitions[numPartitions - 1] = new OriginalAwareIndexedVariablePartition(parent, indexedValue,
						offset, remainder);
				return partitions;
			}
		}
		// When no logical value is available, the children come from the value itself.
		if (logicalValue == null)
		{
			logicalValue = value;
		}
		return logicalValue.getVariables();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Constant value of partition size for versions prior to V8 3.21
	 *  
	 * @see
	 * org.eclipse.debug.internal.ui.model.elements.VariableContentProvider#computeParitionSize(org.eclipse.debug.
	 * core.model.IIndexedValue)
	 */
	@Override
	protected int computeParitionSize(IIndexedValue value)
	{
		// Only BSL values are checked against the target version; for targets before V8_3_21 the
		// size is 1, which makes getValueChildren list the variables directly.
		if (value instanceof IBslValue)
		{
			IBslValue bslValue = (IBslValue)value;
			Version version = Version.create(bslValue.getDebugTarget().getVersion().getVersion());
			if (version.isLessThan(Version.V8_3_21))
			{
				return 1;
			}
		}
		return super.computeParitionSize(value);
	}
}
