/*
 * Builds the one-line text the inline debugger shows for a named variable of a stack frame.
 * describeVariable finds the variable and passes it to getValuePresentation at level 0. That
 * method either prints the value string or hands reference types and values with children to
 * appendReferencePresentation and appendChildrenPresentation. Those call getValuePresentation
 * again for each child at a deeper level, where strings are trimmed and structures are not opened
 * further. A pending flag is returned up these calls, and if any shown child is not ready yet, the
 * whole result is empty.
 */
package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.common.Pair;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.debug.ui.values.IDebugValueTypeNames;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.platform.version.Version;
import com.google.inject.Singleton;

import java.util.Optional;

import org.eclipse.debug.core.DebugException;
import org.eclipse.xtext.util.Arrays;

/**
 * Формирует строку, содержащую информацию о значении переменной из отладчика.
 */
@Singleton
public final class InlineVariableDescriber
{

    /**
     * Without a filter, at most this many children are printed and the rest are counted in a
     * trailing "+ N" note, e.g. 8 children print 5 and then "+ 3".
     */
    private static final int ARRAY_ELEMENTS_TO_DISPLAY = 5;

    /**
     * Nested value strings longer than this keep their first 11 characters plus "...", so a
     * trimmed value is exactly 14 characters.
     */
    private static final int MAX_ELEMENT_LENGTH = 14;

    /**
     * A type prefix (the part before the first dot) ending in either spelling is treated as a
     * reference type.
     */
    private static final String REF = "Ref"; //$NON-NLS-1$
    private static final String REF_RU = "Ссылка"; //$NON-NLS-1$

    /**
     * Child-name filters chosen in appendReferencePresentation; only children whose names are in
     * the set are printed, each name given in English and Russian.
     */
    private static final String[] NUMBER_DATE_SET =
        new String[] { "Date", "Дата", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "Number", "Номер" };//$NON-NLS-1$ //$NON-NLS-2$

    private static final String[] DESCRIPTION_CODE_SET =
        new String[] { "Code", "Код", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "Description", "Наименование" }; //$NON-NLS-1$//$NON-NLS-2$

    private static final String[] PERIOD_CODE_SET =
        new String[] { "Period", "Период", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "RegistrationPeriod", "ПериодРегистрации" }; //$NON-NLS-1$//$NON-NLS-2$

    private static final String[] NUMBER_DATE_DESCRIPTION_SET =
        new String[] { "Date", "Дата", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "Number", "Номер", "Description",
            "Наименование" }; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

    /**
     * Формирует строку, включающую информацию о переменной из отладчика, соответствующую имени заданной переменной. Если
     * переменная не будет найдена в текущем фрейме стека отладки, то строка так же не образуется.
     * 
     * @param variableName имя переменной, значение которой надо вывести
     * @param stackFrame текущий фрейм стека
     * @return строка с информацией о значении переменной, иначе {@link Optional#empty()}
     */
    public Optional<String> describeVariable(String variableName, IBslStackFrame stackFrame)
    {
        // A DebugException from reading the frame or a value is logged and turns into an empty
        // result.
        try
        {
            for (IBslVariable variable : stackFrame.getVariables())
            {
                if (variable.getName().equals(variableName))
                {
                    return getValuePresentation(variable, true, 0);
                }
            }
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
        }
        return Optional.empty();
    }

    private Optional<String> getValuePresentation(IBslVariable variable, boolean addName, int level)
        throws DebugException
    {
        IBslValue value = variable.getValue();
        // Only the top-level value is skipped when undefined; an undefined nested child still
        // prints its value string.
        if (value.getType() == BslValueType.UNDEDINED && level == 0)
        // Don't describe undefined values
        {
            return Optional.empty();
        }
        // Set only in the level 0 branch, so at any deeper level the method always returns a
        // present Optional; appendKeyValuePresentation relies on this when it calls get().
        boolean pending = false;
        StringBuilder presentation = new StringBuilder();
        if (addName)
        {
            presentation.append(variable.getName()).append(": "); //$NON-NLS-1$
        }
        if (level == 0)
        {
            String typeName = value.getReferenceTypeName();
            boolean typeAppended = false;
            if (typeName != null)
            {
                // The type is cut at its first dot, e.g. "CatalogRef.Goods" becomes "CatalogRef",
                // which ends in "Ref" and gets a filtered child list.
                int pointPos = typeName.indexOf('.');
                if (pointPos != -1)
                {
                    typeName = typeName.substring(0, pointPos);
                    if (typeName.endsWith(REF_RU) || typeName.endsWith(REF))
                    {
                        Pair<Boolean, Boolean> referencePresentation =
                            appendReferencePresentation(value, typeName, presentation, level + 1);
                        typeAppended = referencePresentation.first;
                        // If the prefix ends in "Ref" but has no case in the switch, nothing was
                        // appended and typeAppended stays false, so the value falls through to the
                        // generic display below.
                        pending = typeAppended && referencePresentation.second;
                    }
                }
            }
            if (!typeAppended)
            {
                if (value.hasVariables())
                {
                    pending = appendChildrenPresentation(value, presentation, true, level + 1, null);
                }
                else
                {
                    presentation.append(trimPresentation(value.getValueString(), typeName, level));
                }
            }
        }
        else
        {
            // Simple types print their trimmed value, key-value pairs and value list items print
            // both halves in brackets, and any other type prints only its type name.
            String typeName = value.getReferenceTypeName();
            if (typeName != null)
            {
                if (IDebugValueTypeNames.TYPES_SIMPLE.contains(typeName))
                {
                    presentation.append(trimPresentation(value.getValueString(), typeName, level));
                }
                else if (IDebugValueTypeNames.TYPE_KEY_AND_VALUE.contains(typeName))
                {
                    appendKeyValuePresentation(value, presentation, "=", level + 1); //$NON-NLS-1$
                }
                else if (IDebugValueTypeNames.TYPE_VALUE_LIST_ITEM.contains(typeName))
                {
                    appendKeyValuePresentation(value, presentation, "->", level + 1); //$NON-NLS-1$
                }
                else
                {
                    presentation.append(typeName);
                }
            }
            else
            {
                presentation.append(trimPresentation(value.getValueString(), null, level));
            }
        }
        // A pending child makes the whole description empty, so no half-evaluated text is shown.
        return pending ? Optional.empty() : Optional.of(presentation.toString());
    }

    /**
     * Reads the first two children as the two halves, so the value needs at least two children;
     * "=" gives e.g. "[Key=Value]" and "->" gives "[Key->Value]".
     */
    private void appendKeyValuePresentation(IBslValue value, StringBuilder presentation, String delim,
        int level) throws DebugException
    {
        IBslVariable[] keyValue = getVariables(value);
        presentation.append('[');
        presentation.append(getValuePresentation(keyValue[0], false, level).get());
        presentation.append(delim);
        presentation.append(getValuePresentation(keyValue[1], false, level).get());
        presentation.append(']');
    }

    /**
     * Returns the pair (recognized, pending); an unlisted type gives (false, false) with nothing
     * appended.
     */
    private Pair<Boolean, Boolean> appendReferencePresentation(IBslValue value, String type,
        StringBuilder presentation, int level) throws DebugException
    {
        String[] allowed = null;
        switch (type)
        {
        case "AccountingRegisterRef": //$NON-NLS-1$
        case "РегистрБухгалтерииСсылка": //$NON-NLS-1$
        case "AccumulationRegisterRef": //$NON-NLS-1$
        case "РегистрНакопленияСсылка": //$NON-NLS-1$
        case "CalculationRegisterRef": //$NON-NLS-1$
        case "РегистрРасчетаСсылка": //$NON-NLS-1$
        case "InformationRegisterRef": //$NON-NLS-1$
        case "РегистрСведенийСсылка": //$NON-NLS-1$
            allowed = PERIOD_CODE_SET;
            break;
        case "CatalogRef": //$NON-NLS-1$
        case "СправочникСсылка": //$NON-NLS-1$
        case "ChartOfAccountsRef": //$NON-NLS-1$
        case "ПланСчетовСсылка": //$NON-NLS-1$
        case "ExchangePlanRef": //$NON-NLS-1$
        case "ПланОбменаСсылка": //$NON-NLS-1$
        case "ChartOfCalculationTypesRef": //$NON-NLS-1$
        case "ПланВидовРасчетаСсылка": //$NON-NLS-1$
        case "ChartOfCharacteristicTypesRef": //$NON-NLS-1$
        case "ПланВидовХарактеристикСсылка": //$NON-NLS-1$
            allowed = DESCRIPTION_CODE_SET;
            break;
        case "DocumentRef": //$NON-NLS-1$
        case "ДокументСсылка": //$NON-NLS-1$
        case "BusinessProcessRef": //$NON-NLS-1$
        case "БизнесПроцессСсылка": //$NON-NLS-1$
        case "DocumentJournalRef": //$NON-NLS-1$
        case "ЖурналДокументаСсылка": //$NON-NLS-1$
            allowed = NUMBER_DATE_SET;
            break;
        case "TaskRef": //$NON-NLS-1$
        case "ЗадачаСсылка": //$NON-NLS-1$
            allowed = NUMBER_DATE_DESCRIPTION_SET;
            break;
        default:
            return Pair.newPair(false, false);
        }
        // With a filter, every child is scanned rather than the first five, and no "+ N" tail is
        // added.
        boolean pending = appendChildrenPresentation(value, presentation, true, level, allowed);
        return Pair.newPair(true, pending);
    }

    /**
     * Returns true when a shown position cannot be printed yet, either because the fetched array
     * is shorter than the reported count or because the child or its value is missing or pending.
     * Each such position shows the evaluating message instead.
     */
    private boolean appendChildrenPresentation(IBslValue value, StringBuilder presentation, boolean addNames,
        int level, String[] allowedChildren) throws DebugException
    {
        int childrenCount = getVariablesSize(value);
        boolean pending = false;
        presentation.append('{');
        int max = allowedChildren == null ? Math.min(childrenCount, ARRAY_ELEMENTS_TO_DISPLAY) : childrenCount;
        IBslVariable[] children = getVariables(value);
        boolean isFirst = true;
        for (int i = 0; i < max; i++)
        {
            // A child the filter hides is skipped before the separator, which goes only between shown
            // children.
            if (children.length > i && allowedChildren != null
                && !Arrays.contains(allowedChildren, children[i].getName()))
            {
                continue;
            }
            if (!isFirst)
            {
                presentation.append(", ");//$NON-NLS-1$
            }
            else
            {
                isFirst = false;
            }
            // getVariables can return fewer entries than getVariablesSize reports, e.g. 100 of a
            // larger indexed value, so indexes past the array become placeholders.
            if (children.length <= i)
            {
                pending = true;
                presentation.append(Messages.InlineVariableDescriber_evaluating);
            }
            else
            {
                IBslVariable child = children[i];
                if (allowedChildren == null || Arrays.contains(allowedChildren, child.getName()))
                {
                    if (child != null && child.getValue() != null && !child.getValue().isPending())
                    {
                        presentation
                            .append(getValuePresentation(child, addNames, level).orElse("")); //$NON-NLS-1$
                    }
                    else
                    {
                        pending = true;
                        presentation.append(Messages.InlineVariableDescriber_evaluating);
                    }
                }
            }
        }
        // The tail uses the full count, e.g. 12 children give ", + 7" followed by the
        // InlineVariableDescriber_More text.
        if (allowedChildren == null)
        {
            int delta = childrenCount - ARRAY_ELEMENTS_TO_DISPLAY;
            if (delta > 0)
            {
                presentation.append(", + ").append(delta).append(' ').append(Messages.InlineVariableDescriber_More); //$NON-NLS-1$
            }
        }
        presentation.append('}');

        return pending;
    }

    /**
     * Level 0 values are returned whole. Deeper values longer than 14 characters that are not of a
     * date type are cut, e.g. "ABCDEFGHIJKLMNOP" becomes "ABCDEFGHIJK...".
     */
    private String trimPresentation(String value, String type, int level)
    {
        if (level == 0)
        {
            return value;
        }
        if (value.length() > MAX_ELEMENT_LENGTH && !IDebugValueTypeNames.TYPE_DATE.contains(type))
        {
            return new StringBuilder(value.substring(0, MAX_ELEMENT_LENGTH - 3)).append("...") //$NON-NLS-1$
                .toString();
        }
        return value;
    }

    private int getVariablesSize(IBslValue value) throws DebugException
    {
        if (value instanceof IBslIndexedValue)
        {
            IBslIndexedValue indexedValue = (IBslIndexedValue)value;
            return indexedValue.getSize();
        }
        return value.getVariables().length;
    }

    private IBslVariable[] getVariables(IBslValue value) throws DebugException
    {
        if (value instanceof IBslIndexedValue)
        {
            IBslIndexedValue indexedValue = (IBslIndexedValue)value;
            // On targets newer than Version.V8_3_20, an indexed value with more than 100 elements
            // is fetched as its first 100 only; older targets and smaller values fetch all
            // children.
            Version version = Version.create(value.getDebugTarget().getVersion().getVersion());
            int arrayPartitionSize = 100;
            if (version.isGreaterThan(Version.V8_3_20) && indexedValue.getSize() > arrayPartitionSize)
            {
                return indexedValue.getVariables(0, arrayPartitionSize);
            }
        }
        return value.getVariables();
    }
}
