/* Stand-in (stubs/): the BSL editor, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.ui.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

/**
 * The BSL source editor.
 */
public class BslXtextEditor
    extends TextEditor
{
    public ISourceViewer getInternalSourceViewer()
    {
        return getSourceViewer();
    }

    public IXtextDocument getDocument()
    {
        return getDocumentProvider() == null ? null
            : (IXtextDocument)getDocumentProvider().getDocument(getEditorInput());
    }
}
