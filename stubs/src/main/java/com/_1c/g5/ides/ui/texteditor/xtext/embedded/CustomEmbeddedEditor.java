/* Stand-in (stubs/): the IDE's embedded text editor, declared from the debug UI plug-in's calls. */
package com._1c.g5.ides.ui.texteditor.xtext.embedded;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditor;

public class CustomEmbeddedEditor
    extends EmbeddedEditor
{
    public CustomEmbeddedEditor(Composite parent)
    {
        super(parent);
    }
}
