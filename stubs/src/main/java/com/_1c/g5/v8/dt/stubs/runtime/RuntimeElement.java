/* Stand-in (stubs/): the common part of the stand-in runtime's debug elements (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugElement;
import com._1c.g5.v8.dt.stubs.StubsPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;

/**
 * A debug element of the BSL debug model, belonging to a stand-in target.
 */
abstract class RuntimeElement
    extends DebugElement
    implements IRuntimeDebugElement
{
    static final String MODEL_ID = "com._1c.g5.v8.dt.debug"; //$NON-NLS-1$

    RuntimeElement(RuntimeTarget target)
    {
        super(target);
    }

    @Override
    public String getModelIdentifier()
    {
        return MODEL_ID;
    }

    @Override
    public RuntimeTarget getDebugTarget()
    {
        return (RuntimeTarget)super.getDebugTarget();
    }

    /** What the runtime answers when it refuses a request. */
    static DebugException refused(String message)
    {
        return new DebugException(new Status(IStatus.ERROR, StubsPlugin.ID, DebugException.TARGET_REQUEST_FAILED,
            message, null));
    }
}
