/* Stand-in (stubs/): the IDE's end-of-line text painter, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common.ui.text;

/**
 * A 0-based document line that text is drawn after.
 */
public final class AtLineInfo
{
    private final int line;

    public AtLineInfo(int line)
    {
        this.line = line;
    }

    public int getLine()
    {
        return line;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AtLineInfo && ((AtLineInfo)obj).line == line;
    }

    @Override
    public int hashCode()
    {
        return line;
    }
}
