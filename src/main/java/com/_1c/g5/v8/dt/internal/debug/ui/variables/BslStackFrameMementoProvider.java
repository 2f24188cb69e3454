/*
 * Builds a viewer memento name for a BSL stack frame from the frame reference's parent uuid, its
 * property uuid and the frame signature, joined by '#'. For example, uuids P and Q with signature
 * S give "P#Q#S". Any other element gets null.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.model.elements.DebugElementMementoProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * Memento provider for {@link IBslStackFrame}.
 */
public class BslStackFrameMementoProvider
    extends DebugElementMementoProvider
{
    @Override
    protected String getElementName(Object element, IPresentationContext context) throws CoreException
    {
        if (element instanceof IBslStackFrame)
        {
            StringBuilder elementName = new StringBuilder();
            IBslStackFrame frame = (IBslStackFrame)element;
            elementName.append(frame.getReference().getParentUuid().toString());
            elementName.append('#');
            elementName.append(frame.getReference().getPropertyUuid().toString());
            elementName.append('#');
            elementName.append(frame.getSignature());
            return elementName.toString();
        }
        return null;
    }
}
