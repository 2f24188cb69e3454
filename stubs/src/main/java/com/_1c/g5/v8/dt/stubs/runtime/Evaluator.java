/* Stand-in (stubs/): the expressions the stand-in runtime evaluates in a frame (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.eclipse.debug.core.DebugException;

/**
 * Evaluates a literal (a number, a "string" with "" for a quote and | continuing its lines, a 'yyyyMMddHHmmss'
 * date, True, False, Undefined, Null, also in Russian) or an access path of a variable of the frame through
 * members and indexes, such as a.b[1] or a["b"]; names are case-insensitive. Anything else, or a name that does
 * not resolve, is an error.
 */
final class Evaluator
{
    /** The value, its access path, and whether it is an element of a collection. */
    record Result(Node node, String path, boolean element)
    {
    }

    private final String text;
    private final ScriptVariant variant;
    private int position;

    private Evaluator(String text, ScriptVariant variant)
    {
        this.text = text;
        this.variant = variant;
    }

    static Result evaluate(RuntimeFrame frame, String text) throws DebugException
    {
        Evaluator evaluator = new Evaluator(text, frame.getDebugTarget().getScriptVariant());
        synchronized (frame.getDebugTarget())
        {
            if (!frame.isCurrent())
            {
                throw RuntimeElement.refused("The thread is not suspended in this frame"); //$NON-NLS-1$
            }
            Result result = evaluator.literal();
            if (result == null)
            {
                result = evaluator.path(frame);
            }
            if (evaluator.skipSpaces() < text.length())
            {
                throw evaluator.syntaxError();
            }
            return result;
        }
    }

    static RuntimeValue value(RuntimeFrame frame, String text) throws DebugException
    {
        Result result = evaluate(frame, text);
        return RuntimeValue.create(frame, result.node(), result.path(), null, result.element());
    }

    private Result literal() throws DebugException
    {
        int start = skipSpaces();
        if (start == text.length())
        {
            throw syntaxError();
        }
        char first = text.charAt(start);
        Object value;
        if (first == '"')
        {
            value = string();
        }
        else if (first == '\'')
        {
            value = date();
        }
        else if (Character.isDigit(first) || first == '-' || first == '+')
        {
            position++;
            while (position < text.length()
                && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.'))
            {
                position++;
            }
            try
            {
                value = new BigDecimal(text.substring(start, position));
            }
            catch (NumberFormatException e)
            {
                throw syntaxError();
            }
        }
        else
        {
            String word = name();
            switch (word.toLowerCase())
            {
            case "true": //$NON-NLS-1$
            case "истина": //$NON-NLS-1$
                value = Boolean.TRUE;
                break;
            case "false": //$NON-NLS-1$
            case "ложь": //$NON-NLS-1$
                value = Boolean.FALSE;
                break;
            case "undefined": //$NON-NLS-1$
            case "неопределено": //$NON-NLS-1$
                return new Result(Node.of(BslValueType.UNDEDINED, variant), word, false);
            case "null": //$NON-NLS-1$
                return new Result(Node.of(BslValueType.NULL, variant), word, false);
            default:
                position = start;
                return null;
            }
        }
        return new Result(Node.primitive(value, variant), text.substring(start, position), false);
    }

    private String string() throws DebugException
    {
        StringBuilder result = new StringBuilder();
        position++;
        while (position < text.length())
        {
            char c = text.charAt(position++);
            if (c == '"' && position < text.length() && text.charAt(position) == '"')
            {
                result.append('"');
                position++;
            }
            else if (c == '"')
            {
                return result.toString();
            }
            else if (c == '\n')
            {
                // a line of a multi-line literal goes on after its '|'
                result.append('\n');
                skipSpaces();
                if (position == text.length() || text.charAt(position++) != '|')
                {
                    throw syntaxError();
                }
            }
            else if (c != '\r')
            {
                result.append(c);
            }
        }
        throw syntaxError();
    }

    private Date date() throws DebugException
    {
        int end = text.indexOf('\'', position + 1);
        if (end < 0)
        {
            throw syntaxError();
        }
        String digits = (text.substring(position + 1, end).replaceAll("\\D", "") + "000000").substring(0, 14); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        position = end + 1;
        try
        {
            return Date.from(LocalDateTime.parse(digits, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) //$NON-NLS-1$
                .atZone(ZoneId.systemDefault()).toInstant());
        }
        catch (RuntimeException e)
        {
            throw syntaxError();
        }
    }

    /** A variable of the frame, then its members (.name, ["name"]) and elements ([index]). */
    private Result path(RuntimeFrame frame) throws DebugException
    {
        String name = name();
        RuntimeVariable.Slot slot = frame.findVariable(name);
        if (slot == null)
        {
            throw RuntimeElement.refused("Variable not defined (" + name + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        StringBuilder path = new StringBuilder(name);
        boolean element = false;
        Node node = slot.get();
        while (skipSpaces() < text.length() && (text.charAt(position) == '.' || text.charAt(position) == '['))
        {
            boolean member = text.charAt(position++) == '.';
            skipSpaces();
            if (member || text.startsWith("\"", position)) //$NON-NLS-1$
            {
                String key = member ? name() : string();
                if (!member && (skipSpaces() == text.length() || text.charAt(position++) != ']'))
                {
                    throw syntaxError();
                }
                String field = node.fields.keySet().stream().filter(key::equalsIgnoreCase).findFirst()
                    .orElseThrow(() -> RuntimeElement.refused("Field not found (" + key + ")")); //$NON-NLS-1$ //$NON-NLS-2$
                node = node.fields.get(field);
                path.append('.').append(field);
                element = false;
            }
            else
            {
                Result index = literal();
                if (index == null || !(index.node().value instanceof BigDecimal) || skipSpaces() == text.length()
                    || text.charAt(position++) != ']')
                {
                    throw syntaxError();
                }
                int i = ((BigDecimal)index.node().value).intValue();
                if (node.elements == null || i < 0 || i >= node.elements.size())
                {
                    throw RuntimeElement.refused("Index out of range (" + path + '[' + i + "])"); //$NON-NLS-1$
                }
                node = node.elements.get(i);
                path.append('[').append(i).append(']');
                element = true;
            }
        }
        return new Result(node, path.toString(), element);
    }

    private String name() throws DebugException
    {
        int start = skipSpaces();
        while (position < text.length()
            && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_'))
        {
            position++;
        }
        if (position == start || Character.isDigit(text.charAt(start)))
        {
            throw syntaxError();
        }
        return text.substring(start, position);
    }

    private int skipSpaces()
    {
        while (position < text.length() && Character.isWhitespace(text.charAt(position)))
        {
            position++;
        }
        return position;
    }

    private DebugException syntaxError()
    {
        return RuntimeElement.refused("Cannot evaluate " + text.strip() + ": syntax error at " + (position + 1)); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
