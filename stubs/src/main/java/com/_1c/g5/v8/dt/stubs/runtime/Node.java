/* Stand-in (stubs/): a value held in a session of the stand-in runtime (see RuntimeTarget for the format). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A value of the session: its type as the runtime names it, its primitive value or presentation, and for
 * objects the members (fields) and the elements of a collection. The members and elements are the session's
 * live slots: a change of a variable replaces the node in them; complex values are shared by reference.
 */
final class Node
{
    final String type;
    final BslValueType kind;
    /** Boolean, BigDecimal, String or Date of a primitive; the type name of a Type; the presentation of an object. */
    final Object value;
    final Map<String, Node> fields = new LinkedHashMap<>();
    /** The elements of a collection, null for a value that is not one. */
    final List<Node> elements;
    final boolean enumValue;
    final boolean readOnly;

    Node(String type, Object value, List<Node> elements, boolean enumValue, boolean readOnly)
    {
        this.type = type;
        this.kind = kindOf(type);
        this.value = value;
        this.elements = elements;
        this.enumValue = enumValue;
        this.readOnly = readOnly;
    }

    /** A primitive of the Java type the debug model uses for it (null: Undefined), named in the script variant. */
    static Node primitive(Object value, ScriptVariant variant)
    {
        BslValueType kind = value instanceof Boolean ? BslValueType.BOOLEAN
            : value instanceof BigDecimal ? BslValueType.NUMBER
            : value instanceof Date ? BslValueType.DATE
            : value instanceof String ? BslValueType.STRING : BslValueType.UNDEDINED;
        return new Node(typeName(kind, variant), value, null, false, false);
    }

    static Node of(BslValueType kind, ScriptVariant variant)
    {
        return new Node(typeName(kind, variant), null, null, false, false);
    }

    static String typeName(BslValueType kind, ScriptVariant variant)
    {
        boolean en = variant != ScriptVariant.RUSSIAN;
        switch (kind)
        {
        case NULL:
            return "Null"; //$NON-NLS-1$
        case BOOLEAN:
            return en ? "Boolean" : "Булево"; //$NON-NLS-1$ //$NON-NLS-2$
        case NUMBER:
            return en ? "Number" : "Число"; //$NON-NLS-1$ //$NON-NLS-2$
        case STRING:
            return en ? "String" : "Строка"; //$NON-NLS-1$ //$NON-NLS-2$
        case DATE:
            return en ? "Date" : "Дата"; //$NON-NLS-1$ //$NON-NLS-2$
        case TYPE:
            return en ? "Type" : "Тип"; //$NON-NLS-1$ //$NON-NLS-2$
        default:
            return en ? "Undefined" : "Неопределено"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /** The primitive kinds by their English or Russian type name; any other type is a reference. */
    static BslValueType kindOf(String type)
    {
        for (BslValueType kind : BslValueType.values())
        {
            if (kind != BslValueType.REFERENCE && (type.equalsIgnoreCase(typeName(kind, ScriptVariant.ENGLISH))
                || type.equalsIgnoreCase(typeName(kind, ScriptVariant.RUSSIAN))))
            {
                return kind;
            }
        }
        return BslValueType.REFERENCE;
    }

    boolean isComplex()
    {
        return kind == BslValueType.REFERENCE;
    }

    /** The value as the runtime presents it, in the script variant's words. */
    String presentation(ScriptVariant variant)
    {
        boolean en = variant != ScriptVariant.RUSSIAN;
        switch (kind)
        {
        case UNDEDINED:
        case NULL:
            return type;
        case BOOLEAN:
            return Boolean.TRUE.equals(value) ? en ? "True" : "Да" : en ? "False" : "Нет"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        case NUMBER:
            return ((BigDecimal)value).toPlainString();
        case DATE:
            return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format((Date)value); //$NON-NLS-1$
        default:
            return value == null ? type : value.toString();
        }
    }
}
