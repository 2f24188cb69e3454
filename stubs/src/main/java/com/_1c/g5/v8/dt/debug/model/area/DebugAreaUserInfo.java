/* Stand-in (stubs/): the debug areas model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.model.area;

/**
 * A user an area filters on.
 */
public class DebugAreaUserInfo
{
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
