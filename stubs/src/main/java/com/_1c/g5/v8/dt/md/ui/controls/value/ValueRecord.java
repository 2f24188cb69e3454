/* Stand-in (stubs/): the IDE's metadata value controls, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.md.ui.controls.value;

import com._1c.g5.v8.dt.mcore.Value;

/**
 * A value with the type description and type it is edited as.
 */
public class ValueRecord
{
    private final Object typeDescription;
    private final Object type;
    private final Value value;

    public ValueRecord(Object typeDescription, Object type, Value value)
    {
        this.typeDescription = typeDescription;
        this.type = type;
        this.value = value;
    }

    public Object getTypeDescription()
    {
        return typeDescription;
    }

    public Object getType()
    {
        return type;
    }

    public Value getValue()
    {
        return value;
    }
}
