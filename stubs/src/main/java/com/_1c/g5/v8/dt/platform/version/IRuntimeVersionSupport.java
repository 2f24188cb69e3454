/* Stand-in (stubs/): the platform's runtime version support, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.version;

public interface IRuntimeVersionSupport
{
}
