package com._1c.g5.v8.dt.internal.debug.ui.values;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;

/**
 * Refreshes the content of a viewed value when its target suspends or one of its elements changes.
 */
@SuppressWarnings("restriction")
public class ValueEventHandler
    extends DebugEventHandler
{
    private final IValue value;

    /**
     * @param proxy the model proxy of the value
     * @param value the viewed value
     */
    public ValueEventHandler(ValueModelProxy proxy, IValue value)
    {
        super(proxy);
        this.value = value;
    }

    @Override
    protected boolean handlesEvent(DebugEvent event)
    {
        // Only suspend and change events reach the handlers below. Other kinds, such as resume or
        // terminate, fire no delta here.
        return event.getKind() == DebugEvent.SUSPEND || event.getKind() == DebugEvent.CHANGE;
    }

    @Override
    protected void handleSuspend(DebugEvent event)
    {
        fireContentDelta();
    }

    @Override
    protected void handleChange(DebugEvent event)
    {
        fireContentDelta();
    }

    private void fireContentDelta()
    {
        // A CONTENT delta on the value asks the viewer to fetch the value's children again,
        // without replacing the value's own element.
        fireDelta(new ModelDelta(value, IModelDelta.CONTENT));
    }
}
