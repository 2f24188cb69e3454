/* Stand-in (stubs/): the IDE's metadata model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.metadata.mdclass;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Configuration
    extends EObject
{
    EList<CommonAttribute> getCommonAttributes();
}
