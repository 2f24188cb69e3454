/* Stand-in (stubs/): the IDE's metadata model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.metadata.mdclass;

import org.eclipse.emf.ecore.EObject;

import java.util.List;

public interface CommonAttribute
    extends EObject
{
    /** The attribute's type description. */
    interface TypeDescription
    {
        List<Object> getTypes();
    }

    String getName();

    TypeDescription getType();
}
