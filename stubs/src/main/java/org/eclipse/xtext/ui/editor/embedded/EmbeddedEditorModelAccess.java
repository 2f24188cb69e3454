/* Stand-in (stubs/): Xtext UI's embedded editor (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.jface.text.IDocument;

/**
 * The editable part of an embedded editor's document, between a fixed prefix and suffix.
 */
public class EmbeddedEditorModelAccess
{
    private final IDocument document;
    private final int prefixLength;
    private final int suffixLength;

    public EmbeddedEditorModelAccess(IDocument document, int prefixLength, int suffixLength)
    {
        this.document = document;
        this.prefixLength = prefixLength;
        this.suffixLength = suffixLength;
    }

    public String getEditablePart()
    {
        String text = document.get();
        return text.substring(prefixLength, text.length() - suffixLength);
    }
}
