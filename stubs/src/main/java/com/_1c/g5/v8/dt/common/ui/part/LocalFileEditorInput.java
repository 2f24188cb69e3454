/* Stand-in (stubs/): the IDE's local file editor input, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.common.ui.part;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Opens a file outside the workspace.
 */
public class LocalFileEditorInput
    extends PlatformObject
    implements IStorageEditorInput, IPathEditorInput
{
    private final LocalFileStorage storage;

    public LocalFileEditorInput(LocalFileStorage storage)
    {
        this.storage = storage;
    }

    @Override
    public LocalFileStorage getStorage()
    {
        return storage;
    }

    @Override
    public IPath getPath()
    {
        return storage.getFullPath();
    }

    @Override
    public boolean exists()
    {
        return storage.getFile().exists();
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return storage.getName();
    }

    @Override
    public IPersistableElement getPersistable()
    {
        return null;
    }

    @Override
    public String getToolTipText()
    {
        return storage.getFile().getAbsolutePath();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof LocalFileEditorInput && storage.equals(((LocalFileEditorInput)obj).storage);
    }

    @Override
    public int hashCode()
    {
        return storage.hashCode();
    }
}
