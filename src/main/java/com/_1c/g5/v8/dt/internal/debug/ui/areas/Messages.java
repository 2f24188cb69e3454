/*
 * Binds each public static String field to the bundle entry with the same key when the class
 * loads, giving the debug area dialog's texts.
 */
package com._1c.g5.v8.dt.internal.debug.ui.areas;

import org.eclipse.osgi.util.NLS;

/**
 * Supplies a set of messages for the use in Java code
 */
final class Messages extends NLS
{
    /**
     * Base name of the properties bundle in this package; the field names are its keys.
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.areas.messages"; //$NON-NLS-1$

    public static String DebugAreaConfigureDialog_Add;
    public static String DebugAreaConfigureDialog_Add_user;
    public static String DebugAreaConfigureDialog_Common_attribute;
    public static String DebugAreaConfigureDialog_Data_separators;
    public static String DebugAreaConfigureDialog_Debug_area_name;
    public static String DebugAreaConfigureDialog_Debug_areas;
    public static String DebugAreaConfigureDialog_Debug_target_type;
    public static String DebugAreaConfigureDialog_Debug_targets;
    public static String DebugAreaConfigureDialog_Default_user_name;
    public static String DebugAreaConfigureDialog_Delete;
    public static String DebugAreaConfigureDialog_Delete_user;
    public static String DebugAreaConfigureDialog_Performing_request;
    public static String DebugAreaConfigureDialog_Title;
    public static String DebugAreaConfigureDialog_User_name;
    public static String DebugAreaConfigureDialog_Users;
    public static String DebugAreaConfigureDialog_Value;

    /**
     * The numeric suffix matches the MessageFormat placeholder this template expects.
     */
    public static String DebugAreaConfigureDialog_Area__0;

    /**
     * Runs once, when the class is first used, so every message field is filled before any code
     * reads it.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class is never instantiated; only its static fields are used.
     */
    private Messages()
    {
    }
}
