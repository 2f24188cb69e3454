/*
 * Holds the translated texts for the launch configuration tabs. Each public static String field is
 * filled by NLS from the key of the same name in the bundle named by BUNDLE_NAME, so a field and
 * its key must be renamed together.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for debug launch configuration tabs
 */
final class Messages
    extends NLS
{
    /**
     * Base name of the properties bundle, resolved against the class loader of Messages.
     */
    private static final String BUNDLE_NAME =
        "com._1c.g5.v8.dt.debug.ui.launchconfigurations.messages"; //$NON-NLS-1$

    /**
     * Unlike the DebugConnectionTab fields below, the RemoteDebugConnectionTab and
     * UnsupportedLaunchTab fields are not read by DebugConnectionTab.
     */
    public static String RemoteDebugConnectionTab_Connect;

    public static String RemoteDebugConnectionTab_Connection_properties;

    public static String RemoteDebugConnectionTab_Connection_tab_title;

    public static String RemoteDebugConnectionTab_Empty_URL;

    public static String RemoteDebugConnectionTab_Incorrect_remote_URL;

    public static String RemoteDebugConnectionTab_Infobase;

    public static String RemoteDebugConnectionTab_Infobase_alias;

    public static String RemoteDebugConnectionTab_Project;

    public static String RemoteDebugConnectionTab_Project_to_launch;

    public static String RemoteDebugConnectionTab_Specify_infobase_alias_to_debug;

    public static String RemoteDebugConnectionTab_Specify_infobase_to_debug;

    public static String RemoteDebugConnectionTab_Specify_remote_debug_connection_settings;

    public static String DebugConnectionTab_Debug_server;

    public static String DebugConnectionTab_Debug_connection_settings;

    public static String DebugConnectionTab_Empty_URL;

    public static String DebugConnectionTab_Incorrect_remote_URL;

    public static String DebugConnectionTab_Infobase_alias;

    public static String DebugConnectionTab_Need_to_set_infobase_alias;

    public static String DebugConnectionTab_Need_to_set_URL;

    public static String DebugConnectionTab_Password;

    public static String DebugConnectionTab_Remote_debug_server_address;

    public static String DebugConnectionTab_Tab_message;

    public static String DebugConnectionTab_Tab_name;

    public static String DebugConnectionTab_Use_default_debug_server;

    public static String DebugConnectionTab_Use_remote_debug_server;

    public static String UnsupportedLaunchTab_Launching;

    public static String UnsupportedLaunchTab_Launching_is_unsupported_on_the_current_OS;

    /**
     * Runs once when the class is first used, so every field is filled before any tab reads it.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so no instance is made; the class is only a holder for static fields.
     */
    private Messages()
    {
    }
}
