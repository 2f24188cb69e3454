/* Stand-in (stubs/): the platform's services UI, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.platform.services.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * The project of a selection or an editor.
 */
public final class SelectionContextProject
{
    public static IProject getContextProject(ISelection selection)
    {
        if (selection instanceof IStructuredSelection && !selection.isEmpty())
        {
            IResource resource = Adapters.adapt(((IStructuredSelection)selection).getFirstElement(), IResource.class);
            return resource == null ? null : resource.getProject();
        }
        return null;
    }

    public static IProject getContextProject(IEditorPart editor)
    {
        IResource resource = editor == null ? null : Adapters.adapt(editor.getEditorInput(), IResource.class);
        return resource == null ? null : resource.getProject();
    }

    private SelectionContextProject()
    {
    }
}
