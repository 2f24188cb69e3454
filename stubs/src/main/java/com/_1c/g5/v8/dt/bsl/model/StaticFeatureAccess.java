/* Stand-in (stubs/): the BSL language's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.model;

import org.eclipse.emf.common.util.EList;

public interface StaticFeatureAccess
    extends FeatureAccess
{
    EList<FeatureEntry> getFeatureEntries();
}
