/*
 * Model proxy for a stack frame in the variables view. It replaces the base event handlers with a
 * single BslVariablesEventHandler bound to the same frame.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DefaultVariableViewModelProxy;

/**
 * The model proxy
 *
 */
public class BslVariableModelProxy
    extends DefaultVariableViewModelProxy
{
    /**
     * Holds the root frame that createEventHandlers passes on to the handler.
     */
    private IStackFrame frame;

    /**
     * Constructor
     * 
     * @param root - the root element
     */
    public BslVariableModelProxy(IStackFrame root)
    {
        super(root);
        this.frame = root;
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.internal.ui.viewers.update.DefaultVariableViewModelProxy#createEventHandlers()
     */
    @Override
    protected DebugEventHandler[] createEventHandlers()
    {
        // This is the only handler, so all debug events for this proxy go through
        // BslVariablesEventHandler.
        return new DebugEventHandler[] { new BslVariablesEventHandler(this, frame) };
    }

}
