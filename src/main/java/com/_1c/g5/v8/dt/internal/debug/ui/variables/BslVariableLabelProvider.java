/*
 * Builds the name and value text shown for variables in the variables view. A BSL variable whose
 * value is still pending shows the DebugUIMessages placeholder instead of its name. A BSL value
 * that is an element of an indexed value takes its text from BslElementsLabelHelper. All label
 * text is escaped through a SpecialCharsEscaper instead of the base escaping.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.model.BslElementsLabelHelper;
import com._1c.g5.v8.dt.internal.debug.ui.model.SpecialCharsEscaper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.DebugUIMessages;
import org.eclipse.debug.internal.ui.model.elements.VariableLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * The provider for getting the label of the variables
 *
 */
public class BslVariableLabelProvider
    extends VariableLabelProvider
{

    /**
     * One escaper per provider, reused for every label this provider escapes.
     */
    private final SpecialCharsEscaper escaper = new SpecialCharsEscaper();

    @Override
    protected String getVariableName(IVariable variable, IPresentationContext context)
        throws CoreException
    {
        if (variable instanceof IBslVariable)
        {
            IBslVariable bslVariable = (IBslVariable)variable;
            // While the value is pending, the placeholder replaces the real name.
            if (bslVariable.getValue()
                .isPending())
                return DebugUIMessages.DefaultLabelProvider_12;
        }

        return super.getVariableName(variable, context);
    }

    @Override
    protected String getValueText(IVariable variable, IValue value, IPresentationContext context)
        throws CoreException
    {
        // Precondition: the value of a BSL variable passed here must be an IBslValue, because the
        // cast is made for every IBslVariable.
        if ((variable instanceof IBslVariable) && (((IBslValue)value).isIndexedElementValue()))
        {
            // The second argument tells the helper whether the value has child variables.
            return BslElementsLabelHelper.getText(value, value.hasVariables());
        }
        return super.getValueText(variable, value, context);
    }
    
    @Override
    protected String escapeSpecialChars(String label)
    {
    	return escaper.escapeSpecialChars(label);
    }

}
