/*
 * Supplies the children of BSL stack frames for the Variables view and defers to the standard
 * stack frame provider for every other element or view. In the Variables view, a frame's children
 * are optional containers for module properties and module variables, followed by its local
 * variables, which are sorted by name when the presentation context asks for it. Disabled frames
 * show no children.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslModuleVariablesContainer;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.model.elements.StackFrameContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.ui.IDebugUIConstants;

public class BslStackFrameContentProvider
    extends StackFrameContentProvider
{

	/**
	 * Accepts the BSL debug context id in addition to the ids the parent supports.
	 */
	@Override
	protected boolean supportsContextId(String id)
	{
		return IBslDebugUiConstants.ID_BSL_DEBUG_CONTEXT.equals(id) || super.supportsContextId(id);
	}

	@Override
	protected Object[] getAllChildren(Object parent, final IPresentationContext context, IViewerUpdate monitor)
			throws CoreException
	{
		if (parent instanceof IBslStackFrame) {
			final String id = context.getId();
			final IBslStackFrame frame = (IBslStackFrame) parent;
			if (IDebugUIConstants.ID_VARIABLE_VIEW.equals(id)) {
				// A disabled frame yields an empty array, which matches hasChildren returning
				// false for it.
				if (!frame.isEnabled()) {
					return new Object[0];
				}
				List<IVariable> result = Lists.newArrayList();
				// The containers come first, properties before variables. Each one reads its
				// entries from the frame only when its getVariables is called.
				if (frame.hasModuleProperties()) {
					result.add(new BslModuleVariablesContainer(Messages.BslStackFrameContentProvider_Module_properties,
						frame)
					{

						@Override
						public IBslVariable[] getVariables() throws DebugException
						{
							return frame.getModuleProperties();
						}

					});
				}
				if (frame.hasModuleVariables()) {
					result.add(new BslModuleVariablesContainer(Messages.BslStackFrameContentProvider_Module_variables,
						frame)
					{

						@Override
						public IBslVariable[] getVariables() throws DebugException
						{
							return frame.getModuleVariables();
						}

					});
				}
				List<IBslVariable> bslVariables = Arrays.asList(frame.getVariables());
				// Sorting happens only when the property is exactly Boolean.TRUE, so a missing
				// property keeps the frame's order. Arrays.asList is backed by the array, so the
				// array from frame.getVariables is reordered in place.
				if (Boolean.TRUE.equals(context.getProperty(IBslDebugUiConstants.PROP_SORT_VARIABLES))) {
					bslVariables.sort(Comparator.comparing(IBslVariable::getName, String.CASE_INSENSITIVE_ORDER));
				}
				result.addAll(bslVariables);
				return result.toArray(new IVariable[result.size()]);
			}
		}
		return super.getAllChildren(parent, context, monitor);
	}

	@Override
	protected boolean hasChildren(Object element, IPresentationContext context, IViewerUpdate monitor)
			throws CoreException
	{
		String id = context.getId();
		IStackFrame frame = (IStackFrame) element;
		// Only the Variables view uses isEnabled; other views keep the parent's answer.
		if (frame instanceof IBslStackFrame && IDebugUIConstants.ID_VARIABLE_VIEW.equals(id)) {
			return ((IBslStackFrame) frame).isEnabled();
		}
		return super.hasChildren(element, context, monitor);
	}

}
