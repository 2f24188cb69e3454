/* Stand-in (stubs/): the debug areas model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.model.area;

public final class AreaFactory
{
    public static final AreaFactory eINSTANCE = new AreaFactory();

    public DebugAreaInfo createDebugAreaInfo()
    {
        return new DebugAreaInfo();
    }

    public DebugAreaUserInfo createDebugAreaUserInfo()
    {
        return new DebugAreaUserInfo();
    }

    private AreaFactory()
    {
    }
}
