package com._1c.g5.v8.dt.internal.debug.ui.actions;

import org.eclipse.osgi.util.NLS;

/**
 * Supplies a set of messages for the use in Java code
 */
final class Messages extends NLS
{
    /**
     * The properties file behind this name must define a key for every public static field below.
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.actions.messages"; //$NON-NLS-1$

    /**
     * Field names must match keys in the bundle exactly; NLS fills them in by reflection.
     */
    public static String AddBslExceptionBreakpointAction_Adding_breakpoint_job_name;
    public static String BslBreakpointPropertiesRulerAction_Breakpoint_properties;
    public static String BslBreakpointPropertiesRulerAction_Double_click;
    public static String BslExceptionSelectionDialog_Catch_all;
    public static String BslExceptionSelectionDialog_Exception_selection_dialog_title;
    public static String BslExceptionSelectionDialog_Select_exception_to_catch;

    /**
     * Labels of the actions in the debug hover popup menu.
     */
    public static String ChangeVariableValueAction_Change_value;
    public static String VirtualCopyPathToClipboardAction_Copy_path;
    public static String VirtualCopyToClipboardAction_Copy;
    public static String WatchAction_Watch;

    /**
     * Runs before any field is read. A key missing from the properties file leaves its field with
     * a placeholder message naming the key, not null.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Holds only static messages and is never instantiated.
     */
    private Messages()
    {
    }
}
