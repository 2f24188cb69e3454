/*
 * Rewrites control characters as two-character backslash forms: carriage return, newline, form
 * feed, backspace and tab become \r, \n, \f, \b and \t. Every other character, backslash included,
 * is copied unchanged, and null input returns null.
 */
package com._1c.g5.v8.dt.internal.debug.ui.model;

/**
 * Escapes special characters.
 */
public class SpecialCharsEscaper
{

    /**
     * @param label is string to escape special chars
     * @return string with special symbols escaped
     */
    public String escapeSpecialChars(String label)
    {
        if (label == null)
        {
            return null;
        }

        StringBuilder escapedStringBuilder = new StringBuilder();

        // E.g. the three characters a, tab, b become the four characters a, backslash, t, b.
        for (char ch : label.toCharArray())
        {
            switch (ch)
            {
            case '\r':
                escapedStringBuilder.append("\\r"); //$NON-NLS-1$
                break;
            case '\n':
                escapedStringBuilder.append("\\n"); //$NON-NLS-1$
                break;
            case '\f':
                escapedStringBuilder.append("\\f"); //$NON-NLS-1$
                break;
            case '\b':
                escapedStringBuilder.append("\\b"); //$NON-NLS-1$
                break;
            case '\t':
                escapedStringBuilder.append("\\t"); //$NON-NLS-1$
                break;
            default:
                escapedStringBuilder.append(ch);
            }
        }

        return escapedStringBuilder.toString();
    }

}
