package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.emf.common.util.URI;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Shows the source of a BSL stack frame: opens its module in the BSL editor at the frame's line.
 * The module of a frame is looked up once per module and kept.
 */
@Singleton
public class CachingBslSourceDisplay
    implements ISourceDisplay
{
    private static final String BSL_EDITOR_ID = "com._1c.g5.v8.dt.bsl.Bsl"; //$NON-NLS-1$

    private final Map<URI, IEditorInput> editorInputs = new ConcurrentHashMap<>();

    @Inject
    private IInlineDebuggerService inlineDebuggerService;

    @Override
    public void displaySource(Object element, IWorkbenchPage page, boolean forceSourceLookup)
    {
        if (!(element instanceof IBslStackFrame))
        {
            return;
        }
        IBslStackFrame frame = (IBslStackFrame)element;
        URI source = frame.getSource();
        IEditorInput input = source == null ? null : getEditorInput(source.trimFragment(), forceSourceLookup);
        DebugUITools.displaySource(new LookupResult(frame, input), page);
        if (input != null && inlineDebuggerService.isEnabled())
        {
            IEditorPart editor = page.findEditor(input);
            if (editor instanceof BslXtextEditor)
            {
                inlineDebuggerService.displayInlineDebugging((BslXtextEditor)editor, frame);
            }
        }
    }

    private IEditorInput getEditorInput(URI module, boolean forceSourceLookup)
    {
        if (forceSourceLookup)
        {
            editorInputs.remove(module);
        }
        return editorInputs.computeIfAbsent(module, uri -> {
            if (!uri.isPlatformResource())
            {
                return null;
            }
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri.toPlatformString(true)));
            return file.exists() ? new FileEditorInput(file) : null;
        });
    }

    /**
     * The module of a frame as the platform's source display takes it.
     */
    private static final class LookupResult
        implements ISourceLookupResult
    {
        private final IBslStackFrame frame;
        private final IEditorInput input;

        private LookupResult(IBslStackFrame frame, IEditorInput input)
        {
            this.frame = frame;
            this.input = input;
        }

        @Override
        public Object getArtifact()
        {
            return frame;
        }

        @Override
        public Object getSourceElement()
        {
            return input;
        }

        @Override
        public String getEditorId()
        {
            return input == null ? null : BSL_EDITOR_ID;
        }

        @Override
        public IEditorInput getEditorInput()
        {
            return input;
        }
    }
}
