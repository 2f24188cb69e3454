/*
 * Turns debug change events for one stack frame into viewer deltas. When the source of the event
 * is a variable, the handler builds a delta rooted at the frame that marks only that variable, and
 * maps the STATE and CONTENT detail bits to delta flags. Change events from any other source go to
 * the base handler.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.VariablesViewEventHandler;

/**
 * BslVariablesEventHandler
 *
 */
public class BslVariablesEventHandler
    extends VariablesViewEventHandler
{
    /**
     * The frame is the root node of every delta this handler builds itself.
     */
    private IStackFrame frame;

    /* (non-Javadoc)
     * @see org.eclipse.debug.internal.ui.viewers.update.VariablesViewEventHandler#VariablesViewEventHandler(VariablesViewModelProxy, IStackFrame)
     */
    public BslVariablesEventHandler(AbstractModelProxy proxy, IStackFrame frame)
    {
        super(proxy, frame);
        this.frame = frame;
    }

    /*
     * (non-Javadoc)
     *
     * Fire change delta for the event source
     *
     * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#handleChange(org.eclipse.debug.core.DebugEvent
     * )
     */
    @Override
    protected void handleChange(DebugEvent event)
    {
        // The root carries NO_CHANGE, so the frame itself is not refreshed; only the child node
        // added below is.
        ModelDelta delta = new ModelDelta(frame, IModelDelta.NO_CHANGE);
        if (event.getSource() instanceof IVariable)
        {
            IVariable variable = (IVariable)event.getSource();
            int flags = 0;
            // Example: a detail with both STATE and CONTENT set gives the flags STATE|CONTENT. A
            // detail with neither bit set gives 0, and that delta is still fired.
            if ((event.getDetail() & DebugEvent.STATE) != 0)
            {
                flags |= IModelDelta.STATE;
            }
            if ((event.getDetail() & DebugEvent.CONTENT) != 0)
            {
                flags |= IModelDelta.CONTENT;
            }
            // The variable is added as a direct child of the frame node, with no intermediate
            // parent nodes.
            delta.addNode(variable, flags);
            fireDelta(delta);
        }
        else
        {
            super.handleChange(event);
        }
    }
}
