/*
 * Supplies BSL source to tests in two ways. parse() loads text into an Xtext resource taken from
 * the registry for a .bsl URI without using the workspace. createFile() writes text into a file of
 * a workspace project, first creating and opening the project and creating any missing folders.
 */
package com._1c.g5.v8.dt.debug.ui.tests;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.LazyStringInputStream;

/** BSL modules for tests: parsed by the registered BSL language, or written to a workspace project. */
public final class BslTestModules
{
    private BslTestModules()
    {
    }

    /** Parses the text with the language registered for *.bsl, as the plug-in reaches it. */
    public static XtextResource parse(String text) throws IOException
    {
        // The URI only picks the language by its extension and names the resource; the content
        // comes from the stream, not from a file.
        URI uri = URI.createURI("platform:/resource/Test/src/CommonModules/Util/Module.bsl");
        // The lookup depends on the BSL language being registered for the extension.
        XtextResource resource = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(uri)
            .get(XtextResource.class);
        resource.setURI(uri);
        resource.load(new LazyStringInputStream(text, "UTF-8"), null);
        return resource;
    }

    /** Writes the module file (e.g. src/CommonModules/Util/Module.bsl) in an open project of that name. */
    public static IFile createFile(String projectName, String path, String text) throws CoreException
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        // An existing project is reused, but it is opened every time because other tests may have
        // closed it.
        if (!project.exists())
        {
            project.create(null);
        }
        project.open(null);
        IFile file = project.getFile(path);
        createFolders(file.getParent());
        ByteArrayInputStream content = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        // An existing file is overwritten in place, so repeated calls with the same path reuse one
        // file.
        if (file.exists())
        {
            file.setContents(content, true, false, null);
        }
        else
        {
            file.create(content, true, null);
        }
        return file;
    }

    private static void createFolders(IContainer container) throws CoreException
    {
        // Recursion creates missing ancestors first and stops at the first existing container, at
        // most the project created above.
        if (!container.exists())
        {
            createFolders(container.getParent());
            ((IFolder)container).create(true, true, null);
        }
    }
}
