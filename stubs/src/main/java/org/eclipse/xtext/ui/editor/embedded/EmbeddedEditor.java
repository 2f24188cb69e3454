/* Stand-in (stubs/): Xtext UI's embedded editor (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A source viewer over a document that shows and edits only the part between a prefix and a suffix.
 */
public class EmbeddedEditor
{
    private final SourceViewer viewer;
    private final IDocument document = new Document();

    public EmbeddedEditor(Composite parent)
    {
        // The viewer is left unconfigured, so it has no highlighting or content assist, unlike
        // Xtext's.
        viewer = new SourceViewer(parent, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setDocument(document);
    }

    public SourceViewer getViewer()
    {
        return viewer;
    }

    public IDocument getDocument()
    {
        return document;
    }

    public EmbeddedEditorModelAccess createPartialEditor(String prefix, String editablePart, String suffix,
        boolean insertLineBreaks)
    {
        String separator = insertLineBreaks ? System.lineSeparator() : ""; //$NON-NLS-1$
        String head = prefix + separator;
        String tail = separator + suffix;
        document.set(head + editablePart + tail);
        viewer.setVisibleRegion(head.length(), editablePart.length());
        return new EmbeddedEditorModelAccess(document, head.length(), tail.length());
    }
}
