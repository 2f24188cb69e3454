/* Stand-in (stubs/): Xtext UI's document lookup (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.jface.text.ITextViewer;

public final class XtextDocumentUtil
{
    /** The viewer's document when it is an Xtext document, else null. */
    public static IXtextDocument get(ITextViewer viewer)
    {
        return viewer != null && viewer.getDocument() instanceof IXtextDocument
            ? (IXtextDocument)viewer.getDocument() : null;
    }

    private XtextDocumentUtil()
    {
    }
}
