/*
 * Holds the localized UI strings for the value editors. When the class loads, the static block
 * fills each public static field from the bundle named by BUNDLE_NAME, matching property keys to
 * field names.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import org.eclipse.osgi.util.NLS;

final class Messages
    extends NLS
{
    /**
     * Base name of the properties files, resolved through the class's own loader.
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.values.modify.messages"; // $NON-NLS-1$

    public static String BslValueBooleanEditor_Boolean;

    public static String BslValueBooleanEditor_False;

    public static String BslValueBooleanEditor_True;

    public static String BslValueDateEditor_Date;

    public static String BslValueDecimalEditor_Decimal;

    public static String BslValueEditor_Error_occurred;

    public static String BslValueEditor_Error;

    public static String BslValueEditor_Error_title;

    public static String BslValueEditor_Value__0__not_allowed;

    public static String BslValueEditorDialog_Change_value_type_dialog;

    public static String BslValueEditorDialog_Dialog_description;

    public static String BslValueEditorDialog_Enter_new_type;

    public static String BslValueEditorDialog_Expression_based_modification;

    public static String BslValueEditorDialog_Modification_properties;

    public static String BslValueEditorDialog_Select_type;

    public static String BslValueEditorDialog_Typed_modification;

    public static String BslValueStringEditor_String;

    /**
     * Runs once when the class loads; the fields stay null until then.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor prevents instances, so the fields are read only statically.
     */
    private Messages()
    {}
}
