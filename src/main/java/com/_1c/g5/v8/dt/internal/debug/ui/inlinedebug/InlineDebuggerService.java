/*
 * Shows debugger variable values as inline text in BSL editors while a BSL stack frame is
 * suspended. activate creates the colors and registers for debug events. A content change then
 * schedules displayInlineDebugging on the UI thread for the last active editor. That method finds
 * the method around the current line, lazily attaches a painter to the editor and paints values
 * gathered by VariablesExtractor through displayVariables. Two editor-keyed maps and
 * lastActiveEditor hold the per-editor state; terminate, client resume, the toggle command and
 * widget disposal clear or drop it.
 */
package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.resource.BslEObjectAtOffsetHelper;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.common.Pair;
import com._1c.g5.v8.dt.common.ui.text.AtLineInfo;
import com._1c.g5.v8.dt.common.ui.text.AtPainter;
import com._1c.g5.v8.dt.common.ui.text.IAtLineProcessStrategy;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.ui.util.OpenHelper;
import com._1c.g5.wiring.IManagedService;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

/**
 * Shows variable values inline in the BSL editor while debugging.
 */
@Singleton
public class InlineDebuggerService
    implements IManagedService, IDebugEventSetListener, IInlineDebuggerService
{

    /**
     * Command whose registry toggle state isEnabled reads; setEnabled is the reaction when that
     * toggle changes.
     */
    private static final String COMMAND_ID = "com._1c.g5.v8.dt.debug.ui.commands.inlineDebugging"; //$NON-NLS-1$

    /**
     * One painter bundle per editor, created on first display, removed when the editor widget is
     * disposed or the debug session terminates.
     */
    private final Map<BslXtextEditor, InlineDebuggerPainterInfo> editorPainterInfos = new HashMap<>();

    /**
     * Per editor, the signature and 1-based line last painted; the next display compares against
     * it to decide whether old annotations may stay.
     */
    private final Map<BslXtextEditor, Pair<String, Integer>> editorLocationInfos = new HashMap<>();

    /**
     * Created in activate and disposed in deactivate; textColor is also replaced by setColor, the
     * others stay fixed for the service's lifetime.
     */
    private Color currentLineColor;
    private Color selectedTextColor;
    private Color textColor;
    private Color defaultBackgroundColor;

    /**
     * Only this editor shows values at a time and only it is repainted on CHANGE events; reset to
     * null when its widget is disposed.
     */
    private BslXtextEditor lastActiveEditor = null;

    @Inject
    private InlineVariableDescriber inlineVariableDescriber;

    @Inject
    private OpenHelper openHelper;

    @Inject
    private BslEObjectAtOffsetHelper eObjectAtOffsetHelper;

    @Override
    public void activate()
    {
        final Display display = getDisplay();

        // Each fallback is an "R,G,B" string parsed by loadRgbPreference when the editor
        // preference has no stored value.
        currentLineColor = new Color(display, loadRgbPreference(
            AbstractDecoratedTextEditorPreferenceConstants.EDITOR_CURRENT_LINE_COLOR, "232,242,254")); //$NON-NLS-1$
        selectedTextColor = new Color(display,
            loadRgbPreference(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND, "51,153,255")); //$NON-NLS-1$
        defaultBackgroundColor = new Color(display,
            loadRgbPreference(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND, "255,255,255")); //$NON-NLS-1$

        // The stored preference is read here, or its default; later changes arrive through setColor.
        final RGB color = PreferenceConverter.getColor(DebugUiPlugin.getDefault().getPreferenceStore(),
            "debug.inline.color"); //$NON-NLS-1$
        textColor = new Color(display, color);

        // Registered after all colors exist, so no event can lead to a painter being built with a
        // null color.
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    @Override
    public void deactivate()
    {
        DebugPlugin.getDefault().removeDebugEventListener(this);
        selectedTextColor.dispose();
        currentLineColor.dispose();
        textColor.dispose();
        defaultBackgroundColor.dispose();
    }

    @Override
    public void handleDebugEvents(DebugEvent[] events)
    {
        // A TERMINATE or client-requested RESUME ends the scan of the batch after its first match,
        // while CONTENT changes do not break, so several in one batch each schedule a repaint.
        for (DebugEvent event : events)
        {
            if (event.getKind() == DebugEvent.TERMINATE)
            {
                // The maps are cleared on the UI thread, which alone uses them, after each
                // painter's listeners are removed.
                getDisplay().asyncExec(() -> {
                    editorPainterInfos.forEach(this::clearEditorPainter);
                    editorPainterInfos.clear();
                    editorLocationInfos.clear();
                });
                break;
            }
            else if (event.getKind() == DebugEvent.RESUME && event.getDetail() == DebugEvent.CLIENT_REQUEST)
            {
                // Only painted text is cleared; painters and listeners stay attached so the next
                // suspend reuses them.
                getDisplay().asyncExec(() -> editorPainterInfos.values().forEach(this::clearPainter));
                break;
            }
            else if (event.getKind() == DebugEvent.CHANGE && event.getDetail() == DebugEvent.CONTENT
                && isEnabled())
            {
                // Captured into a local because lastActiveEditor can change or be reset before the
                // queued runnable runs.
                final BslXtextEditor editor = lastActiveEditor;
                if (editor != null && !editor.getInternalSourceViewer().getTextWidget().isDisposed())
                {
                    // The frame comes from the current debug UI selection, not from the event
                    // source, and is only used when it is a BSL stack frame.
                    IDebugElement element = getContext();
                    if (element instanceof IBslStackFrame)
                    {
                        final IBslStackFrame stackFrame = (IBslStackFrame)element;
                        getDisplay().asyncExec(() -> displayInlineDebugging(editor, stackFrame));
                    }
                }
            }
        }
    }

    @Override
    public void displayInlineDebugging(BslXtextEditor editor, IBslStackFrame stackFrame)
    {
        // Null arguments fail with IllegalArgumentException before any state is touched.
        Preconditions.checkArgument(editor != null);
        Preconditions.checkArgument(stackFrame != null);

        final IXtextDocument document = editor.getDocument();
        if (document == null)
        {
            return;
        }

        try
        {
            int lineNumber = stackFrame.getLineNumber();
            int lineOffset = document.getLineOffset(lineNumber - 1);

            // readOnly runs the lookup against the document's resource under its read lock,
            // returning the innermost element at the line start.
            EObject parent = editor.getDocument()
                .readOnly(resource -> eObjectAtOffsetHelper.resolveContainedElementAt((XtextResource)resource,
                    lineOffset));
            // Climbs the containment chain to the enclosing Method; a line outside any method ends
            // with null and nothing is painted.
            while (parent != null && !(parent instanceof Method))
            {
                parent = parent.eContainer();
            }

            if (!(parent instanceof Method))
            {
                return;
            }

            Method method = (Method)parent;

            // A method named Calc with two parameters becomes "Calc#2"; a null frame signature
            // becomes "null#2" through String.valueOf.
            String signature = new StringBuilder(String.valueOf(stackFrame.getSignature())) //
                .append('#').append(method.getFormalParams().size()) //
                .toString();

            ICompositeNode methodNode = NodeModelUtils.findActualNodeFor(method);
            // Node lines are 1-based like frame lines, so firstLine is the header line of the
            // method.
            int firstLine = methodNode.getStartLine();

            InlineDebuggerPainterInfo info = editorPainterInfos.computeIfAbsent(editor,
                key -> createEditorPainterInfo(key));

            Pair<String, Integer> locationInfo = editorLocationInfos.get(editor);
            // Old annotations are kept while stepping forward in the same method, but cleared when
            // the signature changes or the line goes back, e.g. previous 12 and now 8 in a loop.
            if (locationInfo != null
                && (!locationInfo.first.equals(signature) || locationInfo.second > lineNumber))
            {
                clearPainter(info);
            }
            editorLocationInfos.put(editor, Pair.newPair(signature, lineNumber));

            // Switching editors clears the values painted in the previously active one, which
            // keeps its painter for later reuse.
            if (editor != lastActiveEditor)
            {
                InlineDebuggerPainterInfo lastActiveEditorInfo = editorPainterInfos.get(lastActiveEditor);
                if (lastActiveEditorInfo != null)
                {
                    clearPainter(lastActiveEditorInfo);
                }
                lastActiveEditor = editor;
            }

            // On the method's last line nothing is extracted and the editor is left empty.
            if (methodNode.getEndLine() == lineNumber)
            {
                clearPainter(info);
            }
            else
            {
                // Re-enables a painter that the document listener may have switched off after an
                // edit.
                info.atPainter.setEnabled(true, false);
                // Collects variables seen between the method header and the current line, per line
                // and per statement.
                VariablesExtractor extractor =
                    new VariablesExtractor(method.allStatements(), firstLine, lineNumber);
                extractor.process();

                displayVariables(extractor.getExtractedVariables(), extractor.getStatementVariables(),
                    lineNumber, firstLine, info.atPainter, method, stackFrame);
            }
        }
        catch (DebugException | BadLocationException e)
        {
            // Errors are only logged, leaving whatever the painter already shows.
            DebugUiPlugin.log(e);
        }
    }

    @Override
    public void setColor(RGB color)
    {
        Preconditions.checkArgument(color != null);
        // The old color is disposed only after every painter has been switched to the new one and
        // redrawn.
        Color old = textColor;
        textColor = new Color(getDisplay(), color);
        for (InlineDebuggerPainterInfo info : editorPainterInfos.values())
        {
            info.atPainter.setAtColor(textColor);
            info.atPainter.redraw();
        }
        old.dispose();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Does nothing unless the debug context belongs to the BSL debug model, including when no
        // session is selected.
        if (!isBslDebugActive())
        {
            return;
        }
        if (enabled)
        {
            IDebugElement element = getContext();
            if (element instanceof IBslStackFrame)
            {
                IBslStackFrame stackFrame = (IBslStackFrame)element;
                URI uri = stackFrame.getSource();
                if (uri != null)
                {
                    // Opens or activates the editor for the frame's source; an editor that is not
                    // itself a text editor is asked for an ITextEditor adapter.
                    IEditorPart editor = openHelper.openEditor(uri, null);
                    if (editor != null)
                    {
                        ITextEditor textEditor = editor instanceof ITextEditor ? (ITextEditor)editor
                            : editor.getAdapter(ITextEditor.class);
                        if (textEditor instanceof BslXtextEditor)
                        {
                            displayInlineDebugging((BslXtextEditor)textEditor, stackFrame);
                        }
                    }
                }
            }
        }
        else
        {
            // Turning off clears text in every editor but keeps painters attached, so turning on
            // again repaints through the same painters.
            editorPainterInfos.values().forEach(this::clearPainter);
        }
    }

    @Override
    public boolean isEnabled()
    {
        Command toggleCommand = PlatformUI.getWorkbench().getService(ICommandService.class)
            .getCommand(COMMAND_ID);
        Object state = toggleCommand.getState(RegistryToggleState.STATE_ID).getValue();

        // A missing or non-Boolean state value counts as disabled.
        return state instanceof Boolean ? (Boolean)state : false;
    }

    private IDebugElement getContext()
    {
        // A selected launch resolves to its debug target; any other selection yields null.
        IAdaptable object = DebugUITools.getDebugContext();
        IDebugElement context = null;
        if (object instanceof IDebugElement)
        {
            context = (IDebugElement)object;
        }
        else if (object instanceof ILaunch)
        {
            context = ((ILaunch)object).getDebugTarget();
        }
        return context;
    }

    private boolean isBslDebugActive()
    {
        final IDebugElement context = getContext();
        // Only elements of the BSL debug model identifier count as an active BSL debug session.
        if (context == null || !"com._1c.g5.v8.dt.debug".equals(context.getModelIdentifier())) //$NON-NLS-1$
        {
            return false;
        }
        return true;
    }

    /**
     * Undoes everything createEditorPainterInfo attached; the dispose listener is removed too, so
     * a later disposal won't touch maps already cleared by the terminate handler.
     */
    private void clearEditorPainter(BslXtextEditor painterEditor, InlineDebuggerPainterInfo info)
    {
        ISourceViewer viewer = painterEditor.getInternalSourceViewer();
        StyledText textWidget = viewer.getTextWidget();
        clearPainter(info);
        textWidget.removePaintListener(info.atPainter);
        painterEditor.getDocument().removeDocumentListener(info.documentListener);
        textWidget.removeDisposeListener(info.disposeListener);
    }

    private void clearPainter(InlineDebuggerPainterInfo info)
    {
        // Redraw after clear makes the removed text disappear at once rather than on the next
        // paint.
        info.atPainter.clear();
        info.atPainter.redraw();
    }

    /**
     * Walks lines from the current line up to, but not including, the header line, then paints
     * parameter values on the header line. A name shown on the nearest lower line that had
     * variables is skipped unless this line's statements use it. Values are cached in
     * variableValues, so each name is described at most once per call across lines.
     */
    private void displayVariables(Map<Integer, Set<Pair<Integer, String>>> lineVariables,
        Map<Integer, Set<String>> statementVariables, int lineNumber, int firstLine, AtPainter painter,
        Method method, IBslStackFrame stackFrame)
    {
        Set<String> prevLineVariables = new HashSet<>();
        Map<String, String> variableValues = new HashMap<>();
        for (int i = lineNumber; i > firstLine; --i)
        {
            Set<String> displayed = new HashSet<>();
            Set<Pair<Integer, String>> variables = lineVariables.get(i);
            Set<String> statements = statementVariables.get(i);
            StringBuilder description = new StringBuilder();
            boolean pending = false;
            if (variables != null)
            {
                for (Pair<Integer, String> variable : variables)
                {
                    String variableName = variable.second;
                    // A name appearing in several pairs of one line is shown once; only the name
                    // part of each pair is used.
                    if (displayed.contains(variableName))
                    {
                        continue;
                    }
                    displayed.add(variableName);
                    if (prevLineVariables.contains(variableName) && //
                        (statements == null || !statements.contains(variableName)))
                    {
                        continue;
                    }
                    String value = variableValues.get(variableName);
                    if (value == null)
                    {
                        Optional<String> variableDescription =
                            inlineVariableDescriber.describeVariable(variableName, stackFrame);
                        if (variableDescription.isEmpty())
                        {
                            // An undescribable variable leaves the whole line unpainted and stops
                            // describing the line's remaining names.
                            pending = true;
                            break;
                        }
                        value = variableDescription.get();
                        variableValues.put(variableName, value);
                    }
                    if (value != null)
                    {
                        description.append(value).append("  "); //$NON-NLS-1$
                    }
                }
                // Lines with no variables leave this set untouched, so the comparison is always
                // against the nearest lower line that had some.
                prevLineVariables.clear();
                prevLineVariables.addAll(displayed);

                // Converts the 1-based line i to the 0-based line AtLineInfo expects.
                int atLineInfoNumber = i - 1;
                String variableText = description.toString();
                if (!variableText.isEmpty() && !pending)
                {
                    painter.show(new AtLineInfo(atLineInfoNumber), variableText);
                }
            }
        }

        // Parameter values reuse the cache but are not added to it; if any parameter cannot be
        // described, the header line gets nothing.
        boolean pending = false;
        StringBuilder paramText = new StringBuilder();
        for (FormalParam param : method.getFormalParams())
        {
            String value = variableValues.get(param.getName());
            if (value == null)
            {
                Optional<String> variableDescription =
                    inlineVariableDescriber.describeVariable(param.getName(), stackFrame);
                if (variableDescription.isEmpty())
                {
                    pending = true;
                    break;
                }
                value = variableDescription.get();
            }
            if (value != null)
            {
                paramText.append(value).append("  "); //$NON-NLS-1$
            }
        }
        if (!pending)
        {
            // firstLine - 1 is the 0-based header line; a method without parameters gets an empty
            // string here.
            painter.show(new AtLineInfo(firstLine - 1), paramText.toString());
        }
    }

    /**
     * Loads RGB preference.
     *
     * @param key the RGB key
     * @param defaultRgb the RGB default value
     * @return the loaded RGB preference
     */
    private RGB loadRgbPreference(String key, String defaultRgb)
    {
        // Reads the editors plug-in's instance-scope node and parses the stored or default "R,G,B"
        // string.
        return StringConverter.asRGB(InstanceScope.INSTANCE.getNode(EditorsUI.PLUGIN_ID).get(key, defaultRgb));
    }

    /**
     * Registers the painter and a document listener on the editor. The dispose listener drops both
     * map entries, the last active editor and the document listener when the widget goes away, so a
     * closed editor is not kept.
     */
    private InlineDebuggerPainterInfo createEditorPainterInfo(BslXtextEditor editor)
    {
        ISourceViewer viewer = editor.getInternalSourceViewer();
        StyledText textWidget = viewer.getTextWidget();
        // The painter receives the colors current at creation; only textColor is later updated
        // through setAtColor.
        AtPainter debuggerPainter = new AtPainter(viewer, textColor, currentLineColor, selectedTextColor,
            defaultBackgroundColor, new AtLineProcessingStrategy());
        textWidget.addPaintListener(debuggerPainter);
        // The dispose listener removes map entries, forgets the editor if it was the last active
        // one and removes the document listener, as the document may stay connected to another
        // editor; disposal of the widget ends the other listeners.
        DocumentListenerForPainter documentListener = new DocumentListenerForPainter(debuggerPainter);
        IXtextDocument document = editor.getDocument();
        DisposeListener disposeListener = e -> {
            editorPainterInfos.remove(editor);
            editorLocationInfos.remove(editor);
            document.removeDocumentListener(documentListener);
            if (lastActiveEditor == editor)
            {
                lastActiveEditor = null;
            }
        };
        textWidget.addDisposeListener(disposeListener);
        document.addDocumentListener(documentListener);
        // Keeping all three listeners lets clearEditorPainter detach them again on terminate.
        return new InlineDebuggerPainterInfo(debuggerPainter, documentListener, disposeListener);
    }

    private Display getDisplay()
    {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /**
     * Bundle of the painter and the two listeners attached to one editor, kept so they can be
     * detached together.
     */
    private static class InlineDebuggerPainterInfo
    {
        private final AtPainter atPainter;
        private final DocumentListenerForPainter documentListener;
        private final DisposeListener disposeListener;

        private InlineDebuggerPainterInfo(AtPainter debuggerPainter,
            DocumentListenerForPainter documentListener, DisposeListener disposeListener)
        {
            super();
            this.atPainter = debuggerPainter;
            this.documentListener = documentListener;
            this.disposeListener = disposeListener;
        }
    }

    /**
     * Gates a painter on document edits: it has no work before a change, only after.
     */
    private static class DocumentListenerForPainter
        implements IDocumentListener
    {
        private final AtPainter painter;

        private DocumentListenerForPainter(AtPainter painter)
        {
            super();
            this.painter = painter;
        }

        @Override
        public void documentAboutToBeChanged(DocumentEvent event)
        {

        }

        @Override
        public void documentChanged(DocumentEvent event)
        {
            // The painter is enabled only when the event's modification stamp equals 1 and
            // disabled for any other stamp.
            painter.setEnabled(event.getModificationStamp() == 1, false);
        }
    }

    /**
     * Accepts every line info and produces an empty string for each, so painted text comes only
     * from the show calls.
     */
    private static class AtLineProcessingStrategy
        implements IAtLineProcessStrategy
    {

        @Override
        public String process(StyledText textWidget, AtLineInfo info)
        {
            return ""; //$NON-NLS-1$
        }

        @Override
        public boolean canProcess(AtLineInfo info)
        {
            return true;
        }

    }
}
