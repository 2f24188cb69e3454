/* Stand-in (stubs/): the BSL language's model: its EMF package, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.model;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

public interface BslPackage
    extends EPackage
{
    String eNS_URI = "http://bsl/stand-in"; //$NON-NLS-1$

    /** The model's classes and features. */
    interface Literals
    {
        EClass INVOCATION = Model.eClass("Invocation"); //$NON-NLS-1$
        EReference INVOCATION__METHOD_ACCESS = Model.containment(INVOCATION, "methodAccess"); //$NON-NLS-1$
    }

    /** Builds the package at run time. */
    final class Model
    {
        static final EPackage PACKAGE = create();

        private static EPackage create()
        {
            EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
            ePackage.setName("bsl"); //$NON-NLS-1$
            ePackage.setNsPrefix("bsl"); //$NON-NLS-1$
            ePackage.setNsURI(eNS_URI);
            return ePackage;
        }

        static EClass eClass(String name)
        {
            EClass eClass = EcoreFactory.eINSTANCE.createEClass();
            eClass.setName(name);
            PACKAGE.getEClassifiers().add(eClass);
            return eClass;
        }

        static EReference containment(EClass owner, String name)
        {
            EReference reference = EcoreFactory.eINSTANCE.createEReference();
            reference.setName(name);
            reference.setContainment(true);
            reference.setEType(EcorePackage.Literals.EOBJECT);
            owner.getEStructuralFeatures().add(reference);
            return reference;
        }

        private Model()
        {
        }
    }
}
