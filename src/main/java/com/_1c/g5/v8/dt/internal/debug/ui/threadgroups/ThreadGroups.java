package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

import java.util.Arrays;

/**
 * The Debug view tree of a runtime target: its sessions, in the order their first threads come, and
 * the threads of each session.
 */
final class ThreadGroups
{

    static IThreadGroup[] getThreadGroups(IRuntimeDebugClientTarget target)
    {
        return Arrays.stream(target.getThreads())
            .map(IRuntimeDebugTargetThread::getThreadGroup)
            .distinct()
            .toArray(IThreadGroup[]::new);
    }

    static IRuntimeDebugTargetThread[] getThreads(IThreadGroup threadGroup)
    {
        // The session's threads, in the target's order. The result is empty if the target no
        // longer has any of them.
        return Arrays.stream(threadGroup.getDebugTarget().getThreads())
            .filter(thread -> threadGroup.equals(thread.getThreadGroup()))
            .toArray(IRuntimeDebugTargetThread[]::new);
    }

    private ThreadGroups()
    {
    }
}
