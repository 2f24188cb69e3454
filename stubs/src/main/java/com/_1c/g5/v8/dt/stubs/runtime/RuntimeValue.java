/* Stand-in (stubs/): a value of the stand-in runtime as the debug views see it (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationRequest;
import com._1c.g5.v8.dt.debug.core.model.values.BslValuePath;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslArrayValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslEnumValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A value: a primitive, an object with members, a collection with elements (and other members), an enum value.
 * The children of an object are read from the session when it is evaluated (on the first request) and kept
 * until removeVariables(); a value is pending while its evaluation waits in an evaluation job.
 */
class RuntimeValue
    extends RuntimeElement
    implements IBslValue
{
    private static final Set<String> ARRAY_TYPES = Set.of("Array", "FixedArray", "Массив", "ФиксированныйМассив"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    final RuntimeFrame frame;
    final Node node;
    private final String path;
    /** The variable holding the value, null for the result of an expression. */
    private final RuntimeVariable variable;
    private final boolean element;
    /** The evaluation of a watch expression that gave the value, null for a variable's value. */
    IEvaluationRequest expression;
    private RuntimeVariable[] members;
    private RuntimeVariable[] elements;
    private volatile boolean pending;

    RuntimeValue(RuntimeFrame frame, Node node, String path, RuntimeVariable variable, boolean element)
    {
        super(frame.getDebugTarget());
        this.frame = frame;
        this.node = node;
        this.path = path;
        this.variable = variable;
        this.element = element;
    }

    static RuntimeValue create(RuntimeFrame frame, Node node, String path, RuntimeVariable variable, boolean element)
    {
        if (!node.isComplex())
        {
            return new Primitive(frame, node, path, variable, element);
        }
        if (node.enumValue)
        {
            return new Enum(frame, node, path, variable, element);
        }
        if (node.elements != null)
        {
            return ARRAY_TYPES.contains(node.type) ? new Array(frame, node, path, variable, element)
                : new Indexed(frame, node, path, variable, element);
        }
        return new RuntimeValue(frame, node, path, variable, element);
    }

    @Override
    public String getReferenceTypeName()
    {
        return node.type;
    }

    @Override
    public String getValueString()
    {
        return node.presentation(getDebugTarget().getScriptVariant());
    }

    /** A string is shown as its BSL literal, quotes doubled. */
    @Override
    public String getDetailString()
    {
        return node.kind == BslValueType.STRING ? '"' + ((String)node.value).replace("\"", "\"\"") + '"' //$NON-NLS-1$ //$NON-NLS-2$
            : getValueString();
    }

    @Override
    public boolean isAllocated()
    {
        return true;
    }

    @Override
    public boolean isUnreadable()
    {
        return false;
    }

    @Override
    public BslValueType getType()
    {
        return node.kind;
    }

    /** The owner of the frame's module, which the values of the frame belong to. */
    @Override
    public UUID getParentUuid()
    {
        return frame.getReference().getParentUuid();
    }

    @Override
    public BslValuePath getPath()
    {
        return new BslValuePath(path);
    }

    @Override
    public RuntimeFrame getStackFrame()
    {
        return frame;
    }

    @Override
    public boolean isIndexedElementValue()
    {
        return element;
    }

    @Override
    public boolean hasVariables()
    {
        return !node.fields.isEmpty() || node.elements != null && !node.elements.isEmpty();
    }

    @Override
    public RuntimeVariable[] getVariables()
    {
        return members();
    }

    RuntimeVariable[] members()
    {
        return children()[0];
    }

    RuntimeVariable[] elements()
    {
        return children()[1];
    }

    @Override
    public boolean isPending()
    {
        return pending;
    }

    void setPending(boolean pending)
    {
        this.pending = pending;
    }

    @Override
    public synchronized boolean isEvaluated()
    {
        return !node.isComplex() || members != null;
    }

    /** Reads the members and elements from the session. */
    @Override
    public void evaluate()
    {
        children();
    }

    /** The members and the elements, read from the session unless kept. */
    private RuntimeVariable[][] children()
    {
        synchronized (getDebugTarget())
        {
            synchronized (this)
            {
                if (members == null)
                {
                    List<RuntimeVariable> children = new ArrayList<>();
                    for (String name : node.fields.keySet())
                    {
                        children.add(new RuntimeVariable(frame, false, RuntimeVariable.Slot.of(node.fields, name),
                            name, path + '.' + name));
                    }
                    members = children.toArray(new RuntimeVariable[0]);
                    children.clear();
                    for (int i = 0; node.elements != null && i < node.elements.size(); i++)
                    {
                        children.add(new RuntimeVariable(frame, true, RuntimeVariable.Slot.of(node.elements, i),
                            "[" + i + ']', path + '[' + i + ']')); //$NON-NLS-1$
                    }
                    elements = children.toArray(new RuntimeVariable[0]);
                }
                return new RuntimeVariable[][] { members, elements };
            }
        }
    }

    @Override
    public synchronized void removeVariables()
    {
        if (node.isComplex())
        {
            members = null;
            elements = null;
        }
    }

    /** Reads the shown children again, after a change in the session. */
    void refreshChildren()
    {
        List<RuntimeVariable> shown = new ArrayList<>();
        synchronized (this)
        {
            shown.addAll(Arrays.asList(members == null ? new RuntimeVariable[0] : members));
            shown.addAll(Arrays.asList(elements == null ? new RuntimeVariable[0] : elements));
        }
        shown.forEach(RuntimeVariable::refresh);
    }

    /**
     * Evaluates the value again: a watch expression's result by its expression, a variable's value by its
     * variable; null for a value of neither.
     */
    @Override
    public IEvaluationChain reevaluate()
    {
        IEvaluationRequest request = expression != null ? expression : variable == null ? null : () -> {
            variable.refresh();
            return variable;
        };
        if (request == null)
        {
            return null;
        }
        setPending(true);
        return new EvaluationChain(frame, new IEvaluationRequest[] { request });
    }

    @Override
    public String toString()
    {
        return path + " = " + getValueString(); //$NON-NLS-1$
    }

    /** Undefined, Null, Boolean, Number, String, Date and Type. */
    static final class Primitive
        extends RuntimeValue
        implements IBslPrimitiveValue
    {
        Primitive(RuntimeFrame frame, Node node, String path, RuntimeVariable variable, boolean element)
        {
            super(frame, node, path, variable, element);
        }

        /** Boolean, BigDecimal, String or Date; Void for Undefined and Null, Object for a Type (its name). */
        @Override
        public Class<?> getPrimitiveType()
        {
            switch (node.kind)
            {
            case BOOLEAN:
                return Boolean.class;
            case NUMBER:
                return BigDecimal.class;
            case STRING:
                return String.class;
            case DATE:
                return Date.class;
            case TYPE:
                return Object.class;
            default:
                return Void.class;
            }
        }

        @Override
        public Object getPrimitiveValue()
        {
            return node.value;
        }
    }

    /** A collection: its elements, and its other members as context children. */
    static class Indexed
        extends RuntimeValue
        implements IBslIndexedValue
    {
        Indexed(RuntimeFrame frame, Node node, String path, RuntimeVariable variable, boolean element)
        {
            super(frame, node, path, variable, element);
        }

        @Override
        public RuntimeVariable[] getVariables()
        {
            return elements();
        }

        @Override
        public int getSize()
        {
            return node.elements.size();
        }

        @Override
        public RuntimeVariable[] getVariables(int offset, int length)
        {
            return Arrays.copyOfRange(elements(), offset, Math.min(offset + length, getSize()));
        }

        @Override
        public RuntimeVariable getVariable(int offset)
        {
            return elements()[offset];
        }

        @Override
        public int getInitialOffset()
        {
            return 0;
        }

        @Override
        public RuntimeVariable[] getContextChildren()
        {
            return members();
        }
    }

    static final class Array
        extends Indexed
        implements IBslArrayValue
    {
        Array(RuntimeFrame frame, Node node, String path, RuntimeVariable variable, boolean element)
        {
            super(frame, node, path, variable, element);
        }
    }

    static final class Enum
        extends RuntimeValue
        implements IBslEnumValue
    {
        Enum(RuntimeFrame frame, Node node, String path, RuntimeVariable variable, boolean element)
        {
            super(frame, node, path, variable, element);
        }
    }
}
