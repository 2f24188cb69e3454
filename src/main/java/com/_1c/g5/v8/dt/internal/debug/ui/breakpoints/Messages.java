package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import org.eclipse.osgi.util.NLS;

/**
 * Supplies a set of messages for the use in Java code
 */
final class Messages extends NLS
{
    /**
     * The properties file behind this name needs a key for each public static field below.
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.breakpoints.messages"; //$NON-NLS-1$

    public static String BslBreakpointPropertyPage_Enabled;
    public static String BslBreakpointPropertyPage_Enable_condition;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
