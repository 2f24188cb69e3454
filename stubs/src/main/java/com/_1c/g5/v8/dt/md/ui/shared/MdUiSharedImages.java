/* Stand-in (stubs/): the IDE's metadata images, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.md.ui.shared;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public final class MdUiSharedImages
{
    /** The image of a metadata class; the stand-in host shows the generic element image. */
    public static Image getMdClassImage(EClass eClass)
    {
        return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
    }

    private MdUiSharedImages()
    {
    }
}
