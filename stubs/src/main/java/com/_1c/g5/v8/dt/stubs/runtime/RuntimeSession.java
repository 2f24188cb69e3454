/* Stand-in (stubs/): a session of the stand-in runtime, grouping its threads (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

/**
 * A session the debug server serves, such as a client or a background job.
 */
final class RuntimeSession
    extends RuntimeElement
    implements IThreadGroup
{
    private final String name;

    RuntimeSession(RuntimeTarget target, String name)
    {
        super(target);
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /** Whether a thread of the session is suspended. */
    @Override
    public boolean isSuspended()
    {
        return getDebugTarget().getThreads(this).stream().anyMatch(RuntimeThread::isSuspended);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
