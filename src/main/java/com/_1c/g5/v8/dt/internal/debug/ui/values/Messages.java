package com._1c.g5.v8.dt.internal.debug.ui.values;

import org.eclipse.osgi.util.NLS;

/**
 * Supplies a set of messages for the use in Java code
 */
final class Messages extends NLS
{
    /**
     * The properties file behind this name must define a key for every public static field below.
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.values.messages"; //$NON-NLS-1$

    /**
     * Field names must match keys in the bundle exactly; NLS fills them in by reflection.
     */
    public static String SearchBoxPlaceholder;
    public static String ValuesView_Back;
    public static String ValuesView_Forward;

    /**
     * The numeric suffixes match the MessageFormat placeholders these templates expect.
     */
    public static String ValuesView_Link_with__0;
    public static String ValuesView_Show_in__0;

    /**
     * Runs once, when the class is first loaded, so every field is filled in before any code reads
     * it.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Never instantiated. The class only holds the static message fields.
     */
    private Messages()
    {
    }
}
