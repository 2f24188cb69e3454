/* Stand-in (stubs/): the debug core's value model: the access path of a value, such as a.b[1], declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.values;

import java.util.Objects;

public final class BslValuePath
{
    private final String path;

    public BslValuePath(String path)
    {
        this.path = path;
    }

    @Override
    public String toString()
    {
        return path;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof BslValuePath && Objects.equals(path, ((BslValuePath)obj).path);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(path);
    }
}
