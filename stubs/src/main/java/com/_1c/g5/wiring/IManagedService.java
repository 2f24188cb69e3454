/* Stand-in (stubs/): the IDE's service wiring, declared from the debug UI plug-in's calls. */
package com._1c.g5.wiring;

public interface IManagedService
{
    void activate();

    void deactivate();
}
