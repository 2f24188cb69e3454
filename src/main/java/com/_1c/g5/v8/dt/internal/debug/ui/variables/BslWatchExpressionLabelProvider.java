/*
 * Labels watch expressions the way the base provider does, but escapes the text with
 * SpecialCharsEscaper, as BslVariableLabelProvider does for variables.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.internal.debug.ui.model.SpecialCharsEscaper;

import org.eclipse.debug.internal.ui.model.elements.ExpressionLabelProvider;

/**
 * Watch expression label provider.
 *
 */
public class BslWatchExpressionLabelProvider
    extends ExpressionLabelProvider
{

    private final SpecialCharsEscaper escaper = new SpecialCharsEscaper();

    @Override
    protected String escapeSpecialChars(String label)
    {
        return escaper.escapeSpecialChars(label);
    }

}
