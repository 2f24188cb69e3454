/* Stand-in (stubs/): the debug core's utilities, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.util;

import com._1c.g5.v8.dt.bsl.model.Module;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public final class CrossReferenceFinder
{
    /** The owner's feature that references the module, or null. */
    public static EStructuralFeature findCrossReference(EObject owner, Module module)
    {
        for (EReference reference : owner.eClass().getEAllReferences())
        {
            Object value = owner.eGet(reference);
            if (value == module || value instanceof Collection && ((Collection<?>)value).contains(module))
            {
                return reference;
            }
        }
        return null;
    }

    private CrossReferenceFinder()
    {
    }
}
