package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

/**
 * Provides utility functions to process BSL type editor's values
 *
 */
public final class BslValueEditorUtils
{

    private static final String NEW_LINE = "\n"; //$NON-NLS-1$

    /**
     * Returns string value, that could be used <code>topVariable</code> BSL variable
     * @param value original string
     * @param topVariable <code>true</code> if we are operating with top-level variable
     * @return value to use in Expression text
     */
    public static String getStringValueExpression(String value, boolean topVariable)
    {
        // Text with exactly one line is returned unchanged; empty text has zero lines and takes
        // the multi-line path, which leaves it as it is.
        if (value.lines().count() != 1)
        {
            if (topVariable)
            {
                // For top-level variables each line break is followed by "|", which continues the
                // string literal, so "a\nb" becomes "a\n|b".
                return value.replaceAll(NEW_LINE, "\n|");//$NON-NLS-1$
            }
            else
            {
                // For other variables only carriage returns are stripped, so "a\r\nb" becomes
                // "a\nb".
                return value.replace("\r", ""); //$NON-NLS-1$//$NON-NLS-2$
            }
        }
        else
        {
            return value;
        }

    }

    /**
     * Returns string value, that could be used in Expression results in 1C:Enterprise Query language
     * @param value original string
     * @return value to query expression
     */
    public static String getQueryExpression(String value)
    {
        return getStringValueExpression(value, true);
    }

    private BslValueEditorUtils()
    {
    }
}
