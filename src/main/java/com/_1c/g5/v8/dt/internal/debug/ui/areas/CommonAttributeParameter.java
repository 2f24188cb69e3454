package com._1c.g5.v8.dt.internal.debug.ui.areas;

import com._1c.g5.v8.dt.mcore.Value;
import com._1c.g5.v8.dt.metadata.mdclass.CommonAttribute;

/**
 * A data separator of a debug area: the common attribute, whether it is used, and its value.
 */
public class CommonAttributeParameter
{
    private final CommonAttribute attribute;
    /**
     * Starts as false, so a new separator is not used until setUse(true) is called. The value can
     * be set whether or not it is used.
     */
    private boolean use;
    private Value value;

    /**
     * @param attribute the separating common attribute, cannot be <code>null</code>
     */
    public CommonAttributeParameter(CommonAttribute attribute)
    {
        this.attribute = attribute;
    }

    public CommonAttribute getAttribute()
    {
        return attribute;
    }

    public void setUse(boolean use)
    {
        this.use = use;
    }

    /**
     * @return the value, or <code>null</code> if none is set
     */
    public Value getValue()
    {
        return value;
    }

    public void setValue(Value value)
    {
        this.value = value;
    }
}
