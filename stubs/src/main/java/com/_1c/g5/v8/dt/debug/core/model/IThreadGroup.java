/* Stand-in (stubs/): the debug core's model: a session of the runtime, grouping its threads, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

public interface IThreadGroup
    extends IRuntimeDebugElement
{
    String getName();

    boolean isSuspended();
}
