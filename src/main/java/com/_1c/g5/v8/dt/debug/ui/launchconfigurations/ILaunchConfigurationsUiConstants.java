package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

/**
 * Interface which keep launch configurations constants for UI.
 */
public interface ILaunchConfigurationsUiConstants
{
    /**
     * Minimum width, in pixels, for viewers on launch configuration tabs.
     */
    int MIN_VIEWERS_WIDTH = 300;
}
