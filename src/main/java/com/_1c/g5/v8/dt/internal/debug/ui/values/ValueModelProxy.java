/*
 * Lets a viewer react only to debug events that concern the debug target of one value. Events
 * whose source element shares that target pass containsEvent and go to a single ValueEventHandler
 * built for the value. Calling initialize marks the proxy installed, and dispose clears the stored
 * value.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.EventHandlerModelProxy;

/**
 * Model proxy that handles {@link DebugEvent}s coming from the debug target
 * of the value being viewed.
 */
public class ValueModelProxy
    extends EventHandlerModelProxy
{
    /**
     * Value this model proxy is installed for.
     */
    private IValue m_value;

    /**
     * Constructs a value model proxy.
     */
    public ValueModelProxy(IValue value)
    {
        super();
        m_value = value;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // Clearing the value here is why containsEvent checks isDisposed first.
        m_value = null;
    }


    public void initialize()
    {
        setInstalled(true);
    }

    @Override
    protected DebugEventHandler[] createEventHandlers()
    {
        return new DebugEventHandler[] {
            new ValueEventHandler(this, m_value) };
    }

    @Override
    protected synchronized boolean containsEvent(DebugEvent event)
    {
        // A disposed proxy accepts no event, so the cleared value is never dereferenced here.
        if(!isDisposed())
        {
            Object source = event.getSource();
            if(source instanceof IDebugElement)
            {
                IDebugTarget target = ((IDebugElement)source).getDebugTarget();
                if(target != null)
                {
                    // Sources that are not debug elements, or have no debug target, fall through
                    // to false.
                    return target.equals(m_value.getDebugTarget());
                }
            }
        }
        return false;
    }

}
