/* Stand-in (stubs/): the debug core's model, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.debug.core.model;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;

import java.util.UUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.emf.common.util.URI;

public interface IBslStackFrame
    extends IStackFrame, IRuntimeDebugElement
{
    /** Where the frame's module lives: its owner object, its module property and project. */
    interface IFrameReference
    {
        UUID getParentUuid();

        UUID getPropertyUuid();

        IProject getProject();
    }

    @Override
    IRuntimeDebugClientTarget getDebugTarget();

    @Override
    IBslVariable[] getVariables() throws DebugException;

    String getSignature();

    Module getModule();

    boolean isEnabled();

    boolean isFantom();

    IFrameReference getReference();

    IEvaluationChain reevaluateVariables();

    boolean hasModuleProperties();

    boolean hasModuleVariables();

    IBslVariable[] getModuleProperties() throws DebugException;

    IBslVariable[] getModuleVariables() throws DebugException;

    URI getSource();
}
