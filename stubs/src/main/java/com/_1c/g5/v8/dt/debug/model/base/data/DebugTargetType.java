/* Stand-in (stubs/): the debug target types, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.model.base.data;

import java.util.List;

/**
 * The kinds of runtime process a debug target can be.
 */
public enum DebugTargetType
{
    CLIENT, MANAGED_CLIENT, WEB_CLIENT, SERVER, SERVER_EMULATION, COM_CONNECTOR, JOB;

    public static final List<DebugTargetType> VALUES = List.of(values());
}
