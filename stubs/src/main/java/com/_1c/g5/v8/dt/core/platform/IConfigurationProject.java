/* Stand-in (stubs/): the IDE's project model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.core.platform;

public interface IConfigurationProject
    extends IV8Project
{
}
