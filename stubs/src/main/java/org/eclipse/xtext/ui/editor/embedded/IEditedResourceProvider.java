/* Stand-in (stubs/): Xtext UI's embedded editor (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.xtext.resource.XtextResource;

public interface IEditedResourceProvider
{
    XtextResource createResource();
}
