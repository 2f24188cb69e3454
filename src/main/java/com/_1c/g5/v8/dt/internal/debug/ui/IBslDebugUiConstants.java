package com._1c.g5.v8.dt.internal.debug.ui;

/**
 * Contains constants used in debug UI bundle.
 *
 *
 */
public interface IBslDebugUiConstants
{

    /**
     * BSL debugging run/debug context . instance ID.
     */
    String ID_BSL_DEBUG_CONTEXT = "com._1c.g5.v8.dt.debug.ui.debugging"; //$NON-NLS-1$
    /**
     * Values view ID.
     */
    String ID_VALUES_VIEW = "com._1c.g5.v8.dt.debug.ui.values.ValuesView"; //$NON-NLS-1$
    /**
     * Inspect command ID.
     */
    String ID_INSPECT_COMMAND = "com._1c.g5.v8.dt.debug.ui.commands.Inspect"; //$NON-NLS-1$

    /**
     * Sort variables property.
     */
    String PROP_SORT_VARIABLES = "com._1c.g5.v8.dt.debug.ui.SortVariables"; //$NON-NLS-1$
}
