/*
 * Turns a stack frame into an editor input and hands it, together with the frame, to the
 * platform's source display. When inline debugging is enabled and the open editor is a BSL editor,
 * it then asks the inline debugger service to decorate that editor. getEditorInput derives a
 * module key from the frame's source URI, or from the frame name when the URI is null. It reuses
 * the cached input for that key unless lookup is forced or the cached input no longer exists. The
 * cache is a concurrent map shared by all calls on the singleton; entries are only added or
 * replaced, never removed.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Shows the source of a BSL stack frame: opens its module in the BSL editor at the frame's line.
 * The module of a frame is looked up once per module and kept. A frame of an external object (external
 * data processor or report) has no source the runtime knows: its module is the file of its qualified
 * name, such as ExternalDataProcessor.X.ObjectModule, in the open projects, asked of the user when there
 * are several.
 */
@Singleton
public class CachingBslSourceDisplay
    implements ISourceDisplay
{
    private static final String BSL_EDITOR_ID = "com._1c.g5.v8.dt.bsl.Bsl"; //$NON-NLS-1$

    /**
     * Keyed by the module string: either the source URI without its fragment or the converted file
     * path of an external object's name.
     */
    private final Map<String, IEditorInput> editorInputs = new ConcurrentHashMap<>();

    @Inject
    private IInlineDebuggerService inlineDebuggerService;

    @Inject
    private IResourceServiceProvider resourceServiceProvider;

    @Override
    public void displaySource(Object element, IWorkbenchPage page, boolean forceSourceLookup)
    {
        // Other elements are ignored, so nothing happens for frames of other debug models.
        if (!(element instanceof IBslStackFrame))
        {
            return;
        }
        IBslStackFrame frame = (IBslStackFrame)element;
        URI source = frame.getSource();
        // Input may be null; the lookup result is still passed on, with a null editor id.
        IEditorInput input = getEditorInput(frame, source, page, forceSourceLookup);
        DebugUITools.displaySource(new LookupResult(frame, input), page);
        // findEditor only finds editors already open on the page, so this step relies on the
        // displaySource call above having opened the module.
        if (input != null && inlineDebuggerService.isEnabled())
        {
            IEditorPart editor = page.findEditor(input);
            if (editor instanceof BslXtextEditor)
            {
                inlineDebuggerService.displayInlineDebugging((BslXtextEditor)editor, frame);
            }
        }
    }

    private IEditorInput getEditorInput(IBslStackFrame frame, URI source, IWorkbenchPage page,
        boolean forceSourceLookup)
    {
        String module;
        try
        {
            // For a frame without a source, the first space-separated word of its name is taken as
            // the qualified name. For example, a name of the form
            // 'ExternalDataProcessor.X.ObjectModule rest' gives
            // 'ExternalDataProcessor.X.ObjectModule', which the converter turns into a file path.
            // With a source, the URI minus its fragment is the key, so all frames of one module
            // share one entry.
            module = source == null ? resourceServiceProvider.get(IQualifiedNameFilePathConverter.class)
                .getFilePath(frame.getName().split(" ")[0]) : source.trimFragment().toString(); //$NON-NLS-1$
        }
        catch (DebugException e)
        {
            // getName can fail with a DebugException; the failure is logged and the frame is shown
            // without source.
            DebugUiPlugin.log(e);
            return null;
        }
        // Forcing lookup skips the cached entry, but a newly found input still replaces it below.
        IEditorInput input = forceSourceLookup ? null : editorInputs.get(module);
        // A cached input whose file no longer exists is looked up again instead of being reused.
        if (input == null || !input.exists())
        {
            // Frames with a source resolve through the workspace. Frames without one search the
            // open projects by path, which may prompt the user.
            IFile file = source == null ? selectExternalModule(module, page) : getFile(source);
            input = file == null ? null : new FileEditorInput(file);
            if (input != null)
            {
                // Only found inputs are cached, so a failed or cancelled lookup is tried again for
                // the next frame.
                editorInputs.put(module, input);
            }
        }
        return input;
    }

    private static IFile getFile(URI source)
    {
        // Only platform:/resource URIs map to workspace files; other schemes give no file.
        if (!source.isPlatformResource())
        {
            return null;
        }
        // toPlatformString(true) decodes the URI, so escaped characters such as %20 become real
        // path characters.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(source.toPlatformString(true)));
        return file.exists() ? file : null;
    }

    private static IFile selectExternalModule(String path, IWorkbenchPage page)
    {
        List<IFile> modules = new ArrayList<>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            // The same project-relative path is tried in every project; closed projects and
            // missing files are skipped.
            IFile file = project.getFile(path);
            if (project.isOpen() && file.exists())
            {
                modules.add(file);
            }
        }
        // With zero or one match no dialog is shown: the result is null or the single file.
        if (modules.size() < 2)
        {
            return modules.isEmpty() ? null : modules.get(0);
        }
        ElementListSelectionDialog dialog =
            new ElementListSelectionDialog(page.getWorkbenchWindow().getShell(), new LabelProvider()
            {
                @Override
                public String getText(Object element)
                {
                    return ((IFile)element).getFullPath().toString();
                }
            });
        dialog.setTitle(Messages.BslSourceDisplay_External_object_modules);
        dialog.setMessage(Messages.BslSourceDisplay_Select_external_object_module_to_debug);
        dialog.setElements(modules.toArray());
        dialog.setMultipleSelection(false);
        // Cancelling yields null, which leaves the frame without source and caches nothing.
        return dialog.open() == Window.OK ? (IFile)dialog.getFirstResult() : null;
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
            // The frame itself is the artifact, from which the platform takes the line to reveal.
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
