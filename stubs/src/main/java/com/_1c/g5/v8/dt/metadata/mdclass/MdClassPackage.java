/* Stand-in (stubs/): the IDE's metadata model: its EMF package, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.metadata.mdclass;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;

public interface MdClassPackage
{
    /** The model's classes. */
    interface Literals
    {
        /**
         * This EClass belongs to no EPackage, unlike EMF-generated literals, which are the
         * package's own registered classes.
         */
        EClass BASIC_FORM = eClass("BasicForm"); //$NON-NLS-1$
    }

    private static EClass eClass(String name)
    {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        return eClass;
    }
}
