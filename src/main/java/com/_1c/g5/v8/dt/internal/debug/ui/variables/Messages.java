/*
 * Localized strings for this package. NLS fills each static field from the messages bundle when
 * the class is initialized, and each field name is its key.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import org.eclipse.osgi.util.NLS;

final class Messages
    extends NLS
{
    /**
     * The base name of the properties bundle that NLS loads; the keys in that file must match the
     * field names below.
     */
    private static final String BUNDLE_NAME = "com._1c.g5.v8.dt.internal.debug.ui.variables.messages"; //$NON-NLS-1$
    public static String BslIndexedVariablePartition_Elements;
    public static String BslIndexedVariablePartition_Elements__0__1;
    public static String BslIndexedVariablePartition_Modification_not_supported;
    public static String BslModuleVariablesContainer_Modification_not_supported;
    public static String BslVariableCellModifier_Error;
    public static String BslVariableCellModifier_Expression_modification_error_occurred;
    public static String DecimalCellEditor_Only_real_numbers_are_allowed;
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor means the class is used only through its static fields.
     */
    private Messages()
    {
    }
}
