/* Stand-in (stubs/): the debug target types, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.model.base.data;

import com._1c.g5.v8.dt.core.platform.IV8Project;

public final class DebugTargetTypeUtil
{
    /** The stand-in projects support every target type. */
    public static boolean isDebugTargetTypeSupported(DebugTargetType type, IV8Project project)
    {
        return true;
    }

    public static String getPresentation(DebugTargetType type)
    {
        String name = type.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private DebugTargetTypeUtil()
    {
    }
}
