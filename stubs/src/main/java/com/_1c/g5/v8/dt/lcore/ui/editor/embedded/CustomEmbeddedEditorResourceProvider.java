/* Stand-in (stubs/): the language core's embedded-editor resource provider, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.lcore.ui.editor.embedded;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.embedded.IEditedResourceProvider;

public class CustomEmbeddedEditorResourceProvider
    implements IEditedResourceProvider
{
    @Inject
    private Provider<XtextResource> resourceProvider;

    private URI platformUri;
    private IProject project;
    private URI uriSegment;

    public void setPlatformUri(URI platformUri)
    {
        this.platformUri = platformUri;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }

    public void setUriSegment(URI uriSegment)
    {
        this.uriSegment = uriSegment;
    }

    @Override
    public XtextResource createResource()
    {
        XtextResource resource = resourceProvider.get();
        resource.setURI(platformUri != null ? platformUri : uriSegment);
        new ResourceSetImpl().getResources().add(resource);
        return resource;
    }
}
