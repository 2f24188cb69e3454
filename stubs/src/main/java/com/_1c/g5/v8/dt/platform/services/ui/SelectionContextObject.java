/* Stand-in (stubs/): the platform's services UI, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.ui;

import com.e1c.g5.dt.applications.IApplication;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * The model object and application of a selection or an editor.
 */
public final class SelectionContextObject
{
    public static EObject getContextObject(ISelection selection)
    {
        return Adapters.adapt(firstElement(selection), EObject.class);
    }

    public static EObject getContextObject(IEditorPart editor)
    {
        return editor == null ? null : Adapters.adapt(editor, EObject.class);
    }

    public static IApplication getContextApplication(ISelection selection)
    {
        return Adapters.adapt(firstElement(selection), IApplication.class);
    }

    private static Object firstElement(ISelection selection)
    {
        return selection instanceof IStructuredSelection ? ((IStructuredSelection)selection).getFirstElement() : null;
    }

    private SelectionContextObject()
    {
    }
}
