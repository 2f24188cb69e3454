/* Stand-in (stubs/): the IDE's common pair, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common;

public class Pair<F, S>
{
    public final F first;
    public final S second;

    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> newPair(F first, S second)
    {
        return new Pair<>(first, second);
    }
}
