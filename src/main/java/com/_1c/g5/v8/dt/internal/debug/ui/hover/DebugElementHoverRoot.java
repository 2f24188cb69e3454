package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.internal.ui.model.elements.ElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

/**
 * Content provider to show debug element value. This provider fills the only
 * child with the wrapped debug element.
 * 
 * @param <T> debug element type
 */
@SuppressWarnings("restriction")
public class DebugElementHoverRoot<T extends IDebugElement>
    extends ElementContentProvider
{

    /**
     * Wrapped debug element.
     */
    private T rootElement;

    /**
     * Wrapper constructor
     * 
     * @param element debug element
     */
    public DebugElementHoverRoot(T element)
    {
        // The wrapped element is reported as the single child of whatever input this provider is
        // set on.
        this.rootElement = element;
    }

    /**
     * Getter for debug element
     * 
     * @return debug element
     */
    public T getRoot()
    {
        return this.rootElement;
    }
    
    /**
     * Return debug element value.
     * 
     * @return debug element value
     */
    public IBslValue getValue()
    {
        return getValue(this.rootElement);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.model.elements.ElementContentProvider#supportsContextId
     * (java.lang.String)
     */
    @Override
    protected boolean supportsContextId(String id)
    {
        // This provider serves its one child in any presentation context, so the emulated view id
        // does not matter.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.model.elements.ElementContentProvider#
     * getChildCount(java.lang.Object,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate)
     */
    @Override
    protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor)
        throws CoreException
    {
        // Always one: the tree shows the wrapped element itself, and that element's own providers
        // expand it.
        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.internal.ui.model.elements.ElementContentProvider#
     * getChildren(java.lang.Object, int, int,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext,
     * org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate)
     */
    @Override
    protected Object[] getChildren(Object parent, int index, int length, IPresentationContext context,
            IViewerUpdate monitor)
        throws CoreException
    {
        return new Object[] { this.rootElement };
    }

    /**
     * @param rootElement debug element
     * @return debug element value
     */
    protected IBslValue getValue(T rootElement)
    {
        // Subclasses supply the value; this base returns null, and so does getValue() when it is
        // not overridden.
        return null;
    }
}
