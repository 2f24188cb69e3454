package com._1c.g5.v8.dt.internal.debug.ui.model;

import org.eclipse.osgi.util.NLS;

/**
 * Supplies a set of messages for the use in Java code
 */
public class Messages extends NLS
{
    /**
     * The properties file behind this name must define a key for every public static field below.
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.model.messages"; //$NON-NLS-1$

    /**
     * Field names must match keys in the bundle exactly; NLS fills them in by reflection.
     */
    public static String RuntimeDebugModelPresentation_All_exceptions;
    public static String RuntimeDebugModelPresentation_Exception_message__0;

    /**
     * The numeric suffixes match the MessageFormat placeholders these templates expect.
     */
    public static String RuntimeDebugModelPresentation_0__line__1;
    public static String RuntimeDebugModelPresentation_0__line__1__method_signature__2;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
