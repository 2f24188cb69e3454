/* Stand-in (stubs/): the BSL editor, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.ui.editor;

import com._1c.g5.v8.dt.stubs.bsl.BslEditorSupport;
import com._1c.g5.v8.dt.stubs.breakpoints.BslToggleBreakpointsTarget;

import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

/**
 * The BSL source editor (id {@value #ID}): a text editor whose document is a
 * {@link BslXtextDocument} with the parsed module, with line numbers in its ruler and the text
 * hovers contributed to the extension point com._1c.g5.v8.dt.stubs.bslEditorHovers; a double-click on the ruler
 * toggles a line breakpoint.
 */
public class BslXtextEditor
    extends TextEditor
{
    public static final String ID = "com._1c.g5.v8.dt.bsl.Bsl"; //$NON-NLS-1$

    @Override
    protected void initializeEditor()
    {
        super.initializeEditor();
        setDocumentProvider(BslEditorSupport.createDocumentProvider());
        setSourceViewerConfiguration(BslEditorSupport.createSourceViewerConfiguration(getPreferenceStore()));
    }

    @Override
    protected boolean isLineNumberRulerVisible()
    {
        return true;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        return adapter == IToggleBreakpointsTarget.class ? adapter.cast(new BslToggleBreakpointsTarget())
            : super.getAdapter(adapter);
    }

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
