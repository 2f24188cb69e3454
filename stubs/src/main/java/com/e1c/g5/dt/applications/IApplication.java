/* Stand-in (stubs/): the IDE's applications, declared from the debug UI plug-in's calls. */
package com.e1c.g5.dt.applications;

public interface IApplication
{
    String getId();
}
