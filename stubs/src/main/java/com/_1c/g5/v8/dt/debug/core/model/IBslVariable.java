/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

public interface IBslVariable
    extends IVariable
{
    @Override
    IRuntimeDebugClientTarget getDebugTarget();

    @Override
    IBslValue getValue();

    @Override
    String getName();

    IBslStackFrame getStackFrame();

    String toWatchExpression();

    <T> boolean verifyTypedValue(T value) throws DebugException;

    <T> void setTypedValue(T value) throws DebugException;

    boolean isEvaluated();

    void evaluate() throws DebugException;

    IEvaluationChain reevaluate();
}
