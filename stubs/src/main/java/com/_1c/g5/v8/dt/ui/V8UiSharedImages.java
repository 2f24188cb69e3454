/* Stand-in (stubs/): the IDE's shared images, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public final class V8UiSharedImages
{
    /** The image at that path; the stand-in host has one generic image for all of them. */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD);
    }

    private V8UiSharedImages()
    {
    }
}
