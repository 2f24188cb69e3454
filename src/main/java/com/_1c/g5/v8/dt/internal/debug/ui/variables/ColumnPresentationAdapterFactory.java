/*
 * Adapts BSL variables to IElementEditor, and all of them share one BslVariableEditor. Any other
 * object or adapter type gets null. getAdapterList declares IElementEditor as the only type this
 * factory serves.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;

/**
 * The adapter factory providing the element editor for BSL variables
 *
 */
public class ColumnPresentationAdapterFactory
    implements IAdapterFactory
{
	/**
	 * A single static instance serves every BSL variable and view, so the editor must not keep
	 * per-element state; BslVariableEditor has no fields.
	 */
	private static final IElementEditor BSL_VARIABLE_EDITOR = new BslVariableEditor();
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        if (adaptableObject instanceof IBslVariable && IElementEditor.class == adapterType)
            return (T)BSL_VARIABLE_EDITOR;
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	@Override
	public Class<?>[] getAdapterList()
    {
        return new Class<?>[] {IElementEditor.class};
	}

}
