/* Stand-in (stubs/): the BSL language's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Method
    extends EObject
{
    String getName();

    EList<FormalParam> getFormalParams();

    /** All statements of the body, nested blocks flattened. */
    EList<Statement> allStatements();
}
