/*
 * Keeps one shared list of value input listeners and passes each value input request, with its
 * source part, to every listener currently in the list.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import com.google.common.collect.Lists;
import com.google.inject.Singleton;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchPart;

@Singleton
public class ValueInputListenerManager
{

    private Collection<IValueInputListener> valuesInputListeners = Lists.newArrayList();

    /**
     * adds new {@link IValueInputListener}
     */
    public void addValuesInputListeners(IValueInputListener valueInputListener)
    {
        valuesInputListeners.add(valueInputListener);
    }

    /**
     * removes {@link IValueInputListener}
     */
    public void removeValuesInputListeners(IValueInputListener valueInputListener)
    {
        valuesInputListeners.remove(valueInputListener);
    }

    /**
     * notifies all {@link IValueInputListener}s about value input
     */
    public void notifyValuesInputRequested(IWorkbenchPart source, Object input)
    {
        // Listeners run synchronously on the caller's thread in the order they were added; one
        // added twice is called twice.
        for (IValueInputListener valueInputListener : valuesInputListeners)
            valueInputListener.inputRequested(source, input);
    }
}
