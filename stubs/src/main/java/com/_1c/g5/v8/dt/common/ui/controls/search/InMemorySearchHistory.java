/* Stand-in (stubs/): the IDE's search box, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common.ui.controls.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts searched for, newest first, kept while the box lives.
 */
public class InMemorySearchHistory
{
    private final List<String> entries = new ArrayList<>();

    public void add(String text)
    {
        entries.remove(text);
        entries.add(0, text);
    }
}
