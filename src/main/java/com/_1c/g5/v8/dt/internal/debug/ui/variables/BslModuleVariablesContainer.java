/*
 * Models a named, read-only group of BSL variables for one stack frame, shown as a pseudo-variable
 * whose value is an inner ContainerValue. Subclasses provide the grouped variables through
 * getVariables; both the container and its value use that method, so the value's children are
 * exactly the subclass's list. The container always reports itself as evaluated, while the value
 * checks each child variable. Equality depends on the name and the frame signature, not on frame
 * identity. The owning model object is resolved lazily from the frame's module and then cached.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.BslValuePath;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.base.Objects;

import java.util.UUID;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.emf.ecore.EObject;

/**
 * Defines the virtual container for BSL variables of a stack frame.
 */
public abstract class BslModuleVariablesContainer
    extends PlatformObject
    implements IBslVariable
{
    /**
     * The frame whose variables are grouped; it also supplies the debug target, the launch and the
     * signature used for equality.
     */
    private final IBslStackFrame stackFrame;
    private final String name;
    private final ContainerValue value;
    /**
     * Cache for getOwner; it stays null until the frame's module is available.
     */
    private EObject owner;

    /**
     * Value object exposed by the container; most methods forward to the outer instance or return
     * fixed results, so it has no state of its own.
     */
    private final class ContainerValue
        extends PlatformObject
        implements IBslValue
    {
        @Override
        public String getModelIdentifier()
        {
            return BslModuleVariablesContainer.this.getModelIdentifier();
        }

        @Override
        public IRuntimeDebugClientTarget getDebugTarget()
        {
            return BslModuleVariablesContainer.this.getDebugTarget();
        }

        @Override
        public ILaunch getLaunch()
        {
            return BslModuleVariablesContainer.this.getLaunch();
        }

        @Override
        public String getReferenceTypeName() throws DebugException
        {
            return BslModuleVariablesContainer.this.getReferenceTypeName();
        }

        @Override
        public String getValueString() throws DebugException
        {
            return ""; //$NON-NLS-1$
        }

        @Override
        public boolean isAllocated() throws DebugException
        {
            return false;
        }

        @Override
        public IBslVariable[] getVariables() throws DebugException
        {
            return BslModuleVariablesContainer.this.getVariables();
        }

        @Override
        public boolean hasVariables()
        {
            // Always reports children so the viewer shows an expand control, even if the subclass
            // later returns an empty list.
            return true;
        }

        @Override
        public String getDetailString()
        {
            return ""; //$NON-NLS-1$
        }

        @Override
        public boolean isUnreadable()
        {
            return false;
        }

        @Override
        public BslValueType getType()
        {
            // Reported as a reference type so the value is treated as a structured object, not a
            // primitive.
            return BslValueType.REFERENCE;
        }

        @Override
        public UUID getParentUuid()
        {
            // Forwards to the outer getUuid, which returns null unless a subclass overrides it.
            return BslModuleVariablesContainer.this.getUuid();
        }

        @Override
        public BslValuePath getPath()
        {
            // A new path with a single segment, the container name, is built on every call.
            return new BslValuePath(name);
        }

        @Override
        public IBslStackFrame getStackFrame()
        {
            return stackFrame;
        }

        @Override
        public boolean isPending()
        {
            return false;
        }

        @Override
        public boolean isEvaluated()
        {
            // Evaluated only when every non-null child variable has an evaluated value; for
            // example, one unevaluated child out of three makes this false. Null entries are
            // skipped. If getVariables fails, the error is logged and the value is treated as
            // evaluated.
            try
            {
                for (IBslVariable variable : getVariables())
                {
                    if (variable != null)
                    {
                        if (!variable.getValue().isEvaluated())
                            return false;
                    }
                }
            }
            catch (DebugException e)
            {
                DebugUiPlugin.log(e.getStatus());
            }
            return true;
        }

        @Override
        public void evaluate() throws DebugException
        {
            // Evaluation means asking the subclass for its variables; the array is discarded, so
            // any effect comes from the subclass implementation.
            getVariables();
        }

        @Override
        public IEvaluationChain reevaluate()
        {
            // Delegates to the outer reevaluate, which returns null here, so by default the value
            // contributes no reevaluation chain.
            return BslModuleVariablesContainer.this.reevaluate();
        }

        @Override
        public boolean isIndexedElementValue()
        {
            return false;
        }

        @Override
        public void removeVariables()
        {
            // Do nothing
        }
    }

    /**
     * The name is used as the display name, as the value path and in equality; the frame must be
     * non-null because most methods dereference it.
     */
    public BslModuleVariablesContainer(String name, IBslStackFrame stackFrame)
    {
        this.stackFrame = stackFrame;
        this.name = name;
        value = new ContainerValue();
    }

    @Override
    public String getModelIdentifier()
    {
        // Fixed BSL debug model identifier; it is the same string that BslValueReevaluationService
        // compares against when deciding whether BSL debugging is active.
        return "com._1c.g5.v8.dt.debug"; //$NON-NLS-1$
    }

    @Override
    public IRuntimeDebugClientTarget getDebugTarget()
    {
        return stackFrame.getDebugTarget();
    }

    @Override
    public ILaunch getLaunch()
    {
        return stackFrame.getLaunch();
    }

    @Override
    public void setValue(String expression) throws DebugException
    {
        throw new DebugException(new Status(IStatus.ERROR, IDebugUIConstants.PLUGIN_ID,
            IDebugUIConstants.INTERNAL_ERROR, Messages.BslModuleVariablesContainer_Modification_not_supported, null));
    }

    @Override
    public void setValue(IValue value)
    {
        throw new UnsupportedOperationException(
            Messages.BslModuleVariablesContainer_Modification_not_supported);
    }

    @Override
    public <T> void setTypedValue(T value) throws DebugException
    {
        throw new DebugException(new Status(IStatus.ERROR, IDebugUIConstants.PLUGIN_ID,
            IDebugUIConstants.INTERNAL_ERROR, Messages.BslModuleVariablesContainer_Modification_not_supported, null));
    }

    @Override
    public boolean supportsValueModification()
    {
        return false;
    }

    @Override
    public boolean verifyValue(String expression) throws DebugException
    {
        return false;
    }

    @Override
    public boolean verifyValue(IValue value) throws DebugException
    {
        return false;
    }

    @Override
    public IBslValue getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getReferenceTypeName() throws DebugException
    {
        return ""; //$NON-NLS-1$
    }

    @Override
    public boolean hasValueChanged() throws DebugException
    {
        return false;
    }

    @Override
    public <T> boolean verifyTypedValue(T value) throws DebugException
    {
        return false;
    }

    /**
     * Returns object unique identifier.
     * 
     * @return <code>null</code> always
     */
    public UUID getUuid()
    {
        // Containers have no runtime object behind them, so the default uuid is null, and
        // ContainerValue reports it as its parent uuid.
        return null;
    }

    @Override
    public IBslStackFrame getStackFrame()
    {
        return stackFrame;
    }

    @Override
    public String toWatchExpression()
    {
        return null;
    }

    @Override
    public boolean isEvaluated()
    {
        // The container itself is always evaluated; the real check happens in
        // ContainerValue.isEvaluated.
        return true;
    }

    @Override
    public void evaluate() throws DebugException
    {
        // Do nothing
    }

    @Override
    public IEvaluationChain reevaluate()
    {
        return null;
    }

    /**
     * Supplies the grouped variables for the frame; it is called by ContainerValue for children,
     * evaluation and the evaluated check, so it may run many times.
     */
    public abstract IBslVariable[] getVariables() throws DebugException;

    @Override
    public int hashCode()
    {
        // Hashes the name and the frame signature, matching equals, so containers for frames with
        // the same signature hash alike.
        return Objects.hashCode(name, stackFrame.getSignature());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BslModuleVariablesContainer other = (BslModuleVariablesContainer)obj;
        // Two containers of the same class are equal when their names and frame signatures match,
        // even if their frame objects differ.
        if (Objects.equal(name, other.name)
            && Objects.equal(stackFrame.getSignature(), other.stackFrame.getSignature()))
            return true;
        return false;
    }

    public EObject getOwner()
    {
        // Resolved only on first need; if the frame has no module, the result stays null and
        // resolution is tried again on the next call.
        if (owner == null)
        {
            Module module = stackFrame.getModule();
            if (module != null)
                owner = module.getOwner();
        }
        return owner;
    }
}
