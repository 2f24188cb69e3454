/*
 * Chooses which values view delegate handles a debug value. When the singleton is built, it reads
 * every contribution to an extension point and pairs each created delegate with its integer
 * priority. findMatching keeps the delegates whose matches accepts the value and returns the one
 * with the highest priority. It returns null when none accepts it. Entries whose class cannot be
 * created or whose priority is not an integer are logged and skipped.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import com._1c.g5.v8.dt.debug.ui.values.IValuesViewDelegate;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.model.IValue;

@Singleton
public class ValueViewDelegateRegistry
{
    private static final String EXTENSION_POINT_ID = "com._1c.g5.v8.dt.debug.ui.valuesViewDelegates"; //$NON-NLS-1$

    /**
     * Filled by the field initializer, so the extension registry is read once per instance, and
     * contributions added later are not picked up.
     */
    private Collection<ValuesViewDelegateExtension> delegates = loadDelegates();

    /**
     * @return the matching delegate with the highest priority, or {@code null} if none matches
     */
    public IValuesViewDelegate findMatching(final IValue value)
    {
        // Collections2.filter gives a lazy view, so both isEmpty and max run the predicate, and
        // matches may be called more than once per delegate.
        Collection<ValuesViewDelegateExtension> matching =
            Collections2.filter(delegates, new Predicate<ValuesViewDelegateExtension>()
            {
                @Override
                public boolean apply(ValuesViewDelegateExtension input)
                {
                    return input.delegate.matches(value);
                }
            });

        if (!matching.isEmpty())
        {
            // With priorities 10 and 20 both matching, compare(10, 20) is negative, so max returns
            // the priority-20 delegate; on a tie, Collections.max keeps the first one found in
            // load order.
            ValuesViewDelegateExtension maxPriorityDelegate =
                Collections.max(matching, new Comparator<ValuesViewDelegateExtension>()
                {
                    public int compare(ValuesViewDelegateExtension o1, ValuesViewDelegateExtension o2)
                    {
                        return o1.priority - o2.priority;
                    }
                });
            return maxPriorityDelegate.delegate;
        }
        return null;
    }

    /**
     * @return delegates registered in extension point
     */
    protected Collection<ValuesViewDelegateExtension> loadDelegates()
    {
        List<ValuesViewDelegateExtension> result = Lists.newArrayList();
        IConfigurationElement[] configElements =
            Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
        for (IConfigurationElement configElement : configElements)
        {
            try
            {
                IValuesViewDelegate delegate = (IValuesViewDelegate)configElement.createExecutableExtension("class"); //$NON-NLS-1$
                // A missing or non-numeric priority makes parseInt throw NumberFormatException, so
                // that entry is logged and dropped.
                int priority = Integer.parseInt(configElement.getAttribute("priority")); //$NON-NLS-1$

                result.add(new ValuesViewDelegateExtension(delegate, priority));
            }
            catch (CoreException | NumberFormatException e)
            {
                DebugUiPlugin.log(e);
            }
        }
        return result;
    }

    /**
     * Holds one created delegate with the priority parsed from its extension entry, and neither
     * changes after construction.
     */
    private static class ValuesViewDelegateExtension
    {
        private final IValuesViewDelegate delegate;
        private final int priority;

        private ValuesViewDelegateExtension(IValuesViewDelegate delegate, int priority)
        {
            this.delegate = delegate;
            this.priority = priority;
        }
    }
}
