/* Stand-in (stubs/): Xtext UI's document (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IReadAccess;

public interface IXtextDocument
    extends IDocument, IReadAccess<XtextResource>, IReadAccess.Priority<XtextResource>
{
}
