/* Stand-in (stubs/): the IDE's service life cycle, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.core.lifecycle;

public final class CoreServiceLifecycleUtils
{
    /** Stops the IDE's default service contexts; the stand-in host runs none. */
    public static void stopDefaultContexts()
    {
        // no default contexts in the stand-in host
    }

    private CoreServiceLifecycleUtils()
    {
    }
}
