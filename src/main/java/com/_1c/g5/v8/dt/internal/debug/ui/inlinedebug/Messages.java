/*
 * Holds the localized strings used by InlineVariableDescriber; the static block makes NLS fill
 * each public static String field from the bundle entry with the same key.
 */
package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class for message localization purpose
 */
final class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.messages"; //$NON-NLS-1$

    public static String InlineVariableDescriber_evaluating;

    public static String InlineVariableDescriber_More;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
