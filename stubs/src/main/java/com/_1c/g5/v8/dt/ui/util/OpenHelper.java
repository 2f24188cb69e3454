/* Stand-in (stubs/): the IDE's editor opening helper, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.ui.util;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;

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
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.ITextRegion;

/**
 * Opens the editors of workspace files and model objects.
 */
public class OpenHelper
{
    /**
     * The input of the file that holds the object's feature value (e.g. the module of an owner), or
     * the object; the stand-in model keeps no other editors.
     */
    public IEditorInput getEditorInput(EObject object, EStructuralFeature feature, Object context)
    {
        Object value = feature == null ? null : object.eGet(feature);
        EObject target = value instanceof EObject && ((EObject)value).eResource() != null ? (EObject)value : object;
        IFile file = getFile(target.eResource() == null ? null : target.eResource().getURI());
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

    /** Opens or activates the editor of a platform resource URI, going to its fragment's object if given. */
    public IEditorPart openEditor(URI uri, Object context)
    {
        IFile file = getFile(uri);
        if (file == null)
        {
            return null;
        }
        try
        {
            IEditorPart editor =
                IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
            if (uri.hasFragment() && editor instanceof BslXtextEditor && ((BslXtextEditor)editor).getDocument() != null)
            {
                ITextRegion region = ((BslXtextEditor)editor).getDocument().readOnly(resource -> {
                    EObject object = resource == null ? null : resource.getEObject(uri.fragment());
                    ICompositeNode node = object == null ? null : NodeModelUtils.findActualNodeFor(object);
                    return node == null ? null : node.getTextRegion();
                });
                if (region != null)
                {
                    ((BslXtextEditor)editor).selectAndReveal(region.getOffset(), region.getLength());
                }
            }
            return editor;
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
