/* Stand-in (stubs/): the debug core's launch settings, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.launchconfigurations;

import java.util.Optional;

public enum DebugServerLocation
{
    AUTO, LOCAL, REMOTE, PROVIDED;

    public static Optional<DebugServerLocation> get(String name)
    {
        for (DebugServerLocation location : values())
        {
            if (location.name().equals(name))
            {
                return Optional.of(location);
            }
        }
        return Optional.empty();
    }
}
