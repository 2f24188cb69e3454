/* Stand-in (stubs/): the IDE's editor opening helper, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.ui.util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Opens the editors of workspace files and model objects.
 */
public class OpenHelper
{
    /** The input of the file that holds the object; the stand-in model keeps no other editors. */
    public IEditorInput getEditorInput(EObject object, EStructuralFeature feature, Object context)
    {
        IFile file = getFile(object.eResource() == null ? null : object.eResource().getURI());
        return file == null ? null : new FileEditorInput(file);
    }

    public String getEditorId(IEditorInput input)
    {
        if (input instanceof IFileEditorInput)
        {
            IEditorDescriptor descriptor =
                IDE.getDefaultEditor(((IFileEditorInput)input).getFile());
            return descriptor == null ? null : descriptor.getId();
        }
        return null;
    }

    /** Opens or activates the editor of a platform resource URI, going to its fragment's object. */
    public IEditorPart openEditor(URI uri, Object context)
    {
        IFile file = getFile(uri);
        if (file == null)
        {
            return null;
        }
        try
        {
            return IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
        }
        catch (PartInitException e)
        {
            return null;
        }
    }

    private static IFile getFile(URI uri)
    {
        if (uri == null || !uri.isPlatformResource())
        {
            return null;
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
    }
}
