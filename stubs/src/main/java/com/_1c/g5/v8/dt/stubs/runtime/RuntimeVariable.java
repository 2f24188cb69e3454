/* Stand-in (stubs/): a variable of the stand-in runtime: a place in the session holding a value (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

/**
 * A local, module variable or module property of a frame, a member of an object or an element of a
 * collection. Setting it changes the session: the slot gets the new value, CHANGE/CONTENT fires on the variable
 * and the target asks the views to evaluate their values again.
 */
final class RuntimeVariable
    extends RuntimeElement
    implements IBslVariable
{
    /** A place holding a value: a name in a scope or an object's members, or an index in a collection's elements. */
    abstract static class Slot
    {
        /** The value held now, null when the place is gone. */
        abstract Node get();

        abstract void set(Node node);

        static Slot of(Map<String, Node> scope, String name)
        {
            return new Slot()
            {
                @Override
                Node get()
                {
                    return scope.get(name);
                }

                @Override
                void set(Node node)
                {
                    scope.put(name, node);
                }
            };
        }

        static Slot of(List<Node> elements, int index)
        {
            return new Slot()
            {
                @Override
                Node get()
                {
                    return index < elements.size() ? elements.get(index) : null;
                }

                @Override
                void set(Node node)
                {
                    elements.set(index, node);
                }
            };
        }
    }

    private final RuntimeFrame frame;
    private final Slot slot;
    private final String name;
    private final String path;
    private final boolean element;
    private RuntimeValue value;
    private boolean changed;

    /**
     * @param element whether it is an element of a collection
     * @param path the BSL access path, such as a.b[1]
     */
    RuntimeVariable(RuntimeFrame frame, boolean element, Slot slot, String name, String path)
    {
        super(frame.getDebugTarget());
        this.frame = frame;
        this.slot = slot;
        this.name = name;
        this.path = path;
        this.element = element;
        value = RuntimeValue.create(frame, slot.get(), path, this, this.element);
    }

    @Override
    public synchronized RuntimeValue getValue()
    {
        return value;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getReferenceTypeName()
    {
        return getValue().getReferenceTypeName();
    }

    @Override
    public synchronized boolean hasValueChanged()
    {
        return changed;
    }

    @Override
    public RuntimeFrame getStackFrame()
    {
        return frame;
    }

    /** The access path: the name for a variable of the frame, else the path through members and indexes. */
    @Override
    public String toWatchExpression()
    {
        return path;
    }

    @Override
    public boolean supportsValueModification()
    {
        return getValue() instanceof IBslPrimitiveValue;
    }

    /** Whether the expression is a literal or an access path the frame resolves. */
    @Override
    public boolean verifyValue(String expression)
    {
        try
        {
            Evaluator.evaluate(frame, expression);
            return true;
        }
        catch (DebugException e)
        {
            return false;
        }
    }

    @Override
    public boolean verifyValue(IValue newValue)
    {
        return newValue instanceof RuntimeValue && newValue.getDebugTarget() == getDebugTarget();
    }

    @Override
    public <T> boolean verifyTypedValue(T newValue)
    {
        return newValue instanceof Boolean || newValue instanceof Date || newValue instanceof BigDecimal
            || newValue instanceof String;
    }

    /** Sets the value of a literal or of an access path (an object is then shared, as BSL does). */
    @Override
    public void setValue(String expression) throws DebugException
    {
        assign(Evaluator.evaluate(frame, expression).node());
    }

    @Override
    public void setValue(IValue newValue) throws DebugException
    {
        if (!verifyValue(newValue))
        {
            throw refused("Not a value of this debug target"); //$NON-NLS-1$
        }
        assign(((RuntimeValue)newValue).node);
    }

    @Override
    public <T> void setTypedValue(T newValue) throws DebugException
    {
        if (!verifyTypedValue(newValue))
        {
            throw refused("Not a Boolean, Date, Number or String: " + newValue); //$NON-NLS-1$
        }
        // a String of a top-level variable comes in the form of a multi-line literal: "|" begins each continued line
        boolean literal = newValue instanceof String && path.indexOf('.') == -1;
        assign(Node.primitive(literal ? ((String)newValue).replace("\n|", "\n") : newValue, //$NON-NLS-1$ //$NON-NLS-2$
            getDebugTarget().getScriptVariant()));
    }

    private void assign(Node node) throws DebugException
    {
        synchronized (getDebugTarget())
        {
            if (!frame.isCurrent())
            {
                throw refused("The thread is not suspended in this frame"); //$NON-NLS-1$
            }
            Node old = slot.get();
            if (old == null || old.readOnly)
            {
                throw refused("The runtime refuses to change " + path); //$NON-NLS-1$
            }
            slot.set(node);
            synchronized (this)
            {
                value = RuntimeValue.create(frame, node, path, this, element);
                changed = true;
            }
        }
        fireChangeEvent(DebugEvent.CONTENT);
        getDebugTarget().fireReevaluationRequest();
    }

    /** Reads the slot again: a new value when it holds another one, else the shown children are read again. */
    void refresh()
    {
        RuntimeValue old;
        RuntimeValue shown;
        synchronized (getDebugTarget())
        {
            Node current = slot.get();
            synchronized (this)
            {
                old = value;
                changed = current != null && current != old.node;
                if (changed)
                {
                    value = RuntimeValue.create(frame, current, path, this, element);
                }
                shown = value;
            }
        }
        if (shown == old)
        {
            old.refreshChildren();
        }
        old.setPending(false);
    }

    @Override
    public boolean isEvaluated()
    {
        return getValue().isEvaluated();
    }

    @Override
    public void evaluate()
    {
        getValue().evaluate();
    }

    @Override
    public IEvaluationChain reevaluate()
    {
        return getValue().reevaluate();
    }

    @Override
    public String toString()
    {
        return path;
    }
}
