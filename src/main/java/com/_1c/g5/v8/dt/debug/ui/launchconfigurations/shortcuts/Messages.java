/*
 * Supplies the user-facing texts for the launch shortcuts: when the class loads, NLS reads the
 * messages bundle and sets each public static String field to the value of the key with the same
 * name.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations.shortcuts;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("javadoc")
final class Messages
    extends NLS
{
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.debug.ui.launchconfigurations.shortcuts.messages"; //$NON-NLS-1$

    public static String AbstractLaunchShortcut_Choose_project_to_launch;

    public static String AbstractLaunchShortcut_Create_at_least_one_project;

    public static String AbstractLaunchShortcut_Default_debug_server_URL_get_failed;

    public static String AbstractLaunchShortcut_Information;

    public static String AbstractLaunchShortcut_Project_selection;

    public static String AbstractLaunchShortcut_Select_existing;

    public static String RemoteRuntimeDebugLaunchShortcut_Attach_to_debug_server;

    public static String RemoteRuntimeDebugLaunchShortcut_Select_launched_1C_Enterprise_session_debug_configuration;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * No instances are needed, as every text is read through the static fields.
     */
    private Messages()
    {
    }
}
