/* Stand-in (stubs/): the debug core's value model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model.values;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;

import java.util.UUID;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

public interface IBslValue
    extends IValue
{
    @Override
    IRuntimeDebugClientTarget getDebugTarget();

    @Override
    IBslVariable[] getVariables() throws DebugException;

    String getDetailString() throws DebugException;

    boolean isUnreadable();

    BslValueType getType();

    UUID getParentUuid();

    BslValuePath getPath();

    IBslStackFrame getStackFrame();

    boolean isPending();

    boolean isEvaluated();

    void evaluate() throws DebugException;

    IEvaluationChain reevaluate();

    boolean isIndexedElementValue();

    void removeVariables();
}
