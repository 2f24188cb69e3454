/*
 * Builds label text for debugger values and variables. A variable becomes "name = " followed by
 * its value's text. An evaluated indexed element value that has child variables becomes its
 * children's labels joined by "; ". Any other value becomes its value string, optionally prefixed
 * by its type name in braces. getText recurses through each child variable's value, so nested
 * element values expand level by level, and getBslValueText produces the text at each leaf.
 */
package com._1c.g5.v8.dt.internal.debug.ui.model;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

import java.util.StringJoiner;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * A helper class to apply BSL values and variables to an element label.
 * 
 */
public final class BslElementsLabelHelper
{

    /**
     * Longest type name shown in full; a longer name is cut so that the shortened text ends with
     * ELLIPSIS.
     */
    private static final int BSL_TYPE_STRING_MAX_LENGTH = 25;

    private static final String ELLIPSIS = "..."; //$NON-NLS-1$

    private BslElementsLabelHelper()
    {
    }

    /**
     * @param element the element to get the text from.
     * @param addTypeInformation <code>true</code> if the 1c type name must be added.
     * @return the element text.
     * @throws DebugException - if there's a debug issue.
     */
    public static String getText(Object element, boolean addTypeInformation) throws DebugException
    {
        if (element instanceof IBslValue)
        {
            IBslValue bslValue = (IBslValue)element;
            // Values that are not indexed elements, or are not yet evaluated, are shown by their
            // own value string, so their child variables are never requested.
            if (!bslValue.isIndexedElementValue() || !bslValue.isEvaluated())
            {
                return getBslValueText(bslValue, addTypeInformation);
            }
            IBslVariable[] variables = bslValue.getVariables();
            // An indexed element with no children falls back to its own value string rather than
            // producing an empty label.
            if (variables == null || variables.length <= 0)
            {
                return getBslValueText(bslValue, addTypeInformation);
            }
            StringJoiner joiner = new StringJoiner("; "); //$NON-NLS-1$
            for (IVariable variable : variables)
            {
                joiner.add(getText(variable, addTypeInformation));
            }
            return joiner.toString();
        }
        else if (element instanceof IBslVariable)
        {
            StringBuilder sb = new StringBuilder();
            IBslVariable variable = (IBslVariable)element;
            sb.append(variable.getName());
            sb.append(" = "); //$NON-NLS-1$
            sb.append(getText(variable.getValue(), addTypeInformation));
            return sb.toString();
        }
        else
        {
            // Any other element type yields null, which callers must handle.
            return null;
        }
    }

    private static String getBslValueText(IBslValue bslValue, boolean addTypeInformation) throws DebugException
    {
        String typeInformation = ""; //$NON-NLS-1$
        if (addTypeInformation)
        {
            String typeString = bslValue.getReferenceTypeName();
            if (typeString.length() > BSL_TYPE_STRING_MAX_LENGTH)
            {
                // For a 30-character name, substring(0, 25 - 3 - 1 = 21) plus "..." gives 24
                // characters, one under the limit.
                typeString = typeString.substring(0, BSL_TYPE_STRING_MAX_LENGTH - ELLIPSIS.length() - 1) + ELLIPSIS;
            }
            // The prefix has the form "{type} " and is placed before the value string; without
            // type information the prefix stays empty.
            typeInformation = '{' + typeString + "} "; //$NON-NLS-1$
        }
        return typeInformation + bslValue.getValueString();
    }
}
