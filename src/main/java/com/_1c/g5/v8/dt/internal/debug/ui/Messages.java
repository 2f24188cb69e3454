/*
 * Holds the UI message strings: when the class loads, `NLS` fills each public static String field
 * from the bundle key with the same name.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import org.eclipse.osgi.util.NLS;

/**
 * UI debug plug-in messages.
 *
 *
 */
final class Messages
    extends NLS
{

    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.messages"; //$NON-NLS-1$

    public static String BslSourceDisplay_External_object_modules;

    public static String BslSourceDisplay_Select_external_object_module_to_debug;

    public static String BslStackFrameContentProvider_Module_properties;

    public static String BslStackFrameContentProvider_Module_variables;

    public static String DebugUIPlugin_Internal_error;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only static fields are used, so no instance is ever made.
     */
    private Messages()
    {
    }
}
