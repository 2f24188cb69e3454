/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import org.eclipse.debug.core.model.IDebugElement;

public interface IRuntimeDebugElement
    extends IDebugElement
{
    @Override
    IRuntimeDebugClientTarget getDebugTarget();
}
