/* Stand-in (stubs/): the IDE's core model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.mcore;

import org.eclipse.emf.ecore.EObject;

public interface Property
    extends EObject
{
    String getName();

    String getNameRu();
}
