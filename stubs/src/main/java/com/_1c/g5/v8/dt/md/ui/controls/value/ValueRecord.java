/* Stand-in (stubs/): the IDE's metadata value controls, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.md.ui.controls.value;

import com._1c.g5.v8.dt.mcore.Value;

/**
 * A value to edit, with the type description and type it is edited as (the stand-in edits no types).
 */
public class ValueRecord
{
    private final Value value;

    public ValueRecord(Object typeDescription, Object type, Value value)
    {
        this.value = value;
    }

    public Value getValue()
    {
        return value;
    }
}
