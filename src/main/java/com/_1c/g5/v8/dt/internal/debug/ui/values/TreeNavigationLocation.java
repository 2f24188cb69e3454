package com._1c.g5.v8.dt.internal.debug.ui.values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One step of the Values view navigation history: the path of elements to the shown input, which is
 * the last element of the path. Equality is identity, so equal paths are still different steps.
 */
public class TreeNavigationLocation
{
    private List<Object> path;

    /**
     * @param path the path to the input, cannot be <code>null</code> or empty
     */
    public TreeNavigationLocation(List<?> path)
    {
        // A copy, so later changes to the caller's list do not alter this step.
        this.path = new ArrayList<>(path);
    }

    /**
     * @return the path of elements, the last one is the input
     */
    public List<Object> getPath()
    {
        // Returns the internal list, so changes made through it alter this step.
        return path;
    }

    /**
     * Releases the elements of the path; the location is not used afterwards.
     */
    public void dispose()
    {
        // An empty list rather than null, so getPath after dispose returns an empty path.
        path = Collections.emptyList();
    }
}
