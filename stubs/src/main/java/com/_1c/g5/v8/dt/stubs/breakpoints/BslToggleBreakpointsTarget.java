/* Stand-in (stubs/): the BSL editor's breakpoint toggling, reached by a double-click on its ruler. */
package com._1c.g5.v8.dt.stubs.breakpoints;

import com._1c.g5.v8.dt.bsl.model.BslPackage;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;

import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension2;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;

/**
 * Toggles the line breakpoint of the selected line in a BSL editor on a module file: a new one has the signature
 * of the method the line lies in. Ctrl (Command on macOS) with the double-click opens the properties of the line's
 * breakpoint instead.
 */
public class BslToggleBreakpointsTarget
    implements IToggleBreakpointsTargetExtension2
{
    @Override
    public void toggleBreakpointsWithEvent(IWorkbenchPart part, ISelection selection, Event event) throws CoreException
    {
        BslLineBreakpoint breakpoint = find(part, selection);
        if (event != null && (event.stateMask & SWT.MOD1) != 0 && breakpoint != null)
        {
            PreferencesUtil.createPropertyDialogOn(part.getSite().getShell(), breakpoint, null, null, null).open();
            return;
        }
        toggleLineBreakpoints(part, selection);
    }

    @Override
    public boolean canToggleBreakpointsWithEvent(IWorkbenchPart part, ISelection selection, Event event)
    {
        return canToggleLineBreakpoints(part, selection);
    }

    @Override
    public void toggleBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException
    {
        toggleLineBreakpoints(part, selection);
    }

    @Override
    public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection)
    {
        return canToggleLineBreakpoints(part, selection);
    }

    @Override
    public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException
    {
        BslLineBreakpoint breakpoint = find(part, selection);
        if (breakpoint != null)
        {
            manager().removeBreakpoint(breakpoint, true);
            return;
        }
        BslXtextEditor editor = (BslXtextEditor)part;
        int line = ((ITextSelection)selection).getStartLine() + 1;
        String signature = editor.getDocument().readOnly(resource -> getSignature(resource, line));
        manager().addBreakpoint(new BslLineBreakpoint(getFile(part), line, signature));
    }

    @Override
    public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection)
    {
        return getFile(part) != null && selection instanceof ITextSelection;
    }

    @Override
    public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection)
    {
        // BSL has line breakpoints only
    }

    @Override
    public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection)
    {
        return false;
    }

    @Override
    public void toggleWatchpoints(IWorkbenchPart part, ISelection selection)
    {
        // BSL has line breakpoints only
    }

    @Override
    public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection)
    {
        return false;
    }

    /**
     * The signature of the method the 1-based line lies in, as the runtime gives its frames' (e.g.
     * "Function Calc(Val A, B = 1) Export", the parameters as written), or null outside methods.
     */
    static String getSignature(XtextResource resource, int line)
    {
        for (Method method : EcoreUtil2.typeSelect(resource.getContents().get(0).eContents(), Method.class))
        {
            ICompositeNode node = NodeModelUtils.findActualNodeFor(method);
            if (node != null && node.getStartLine() <= line && line <= node.getEndLine())
            {
                String parameters = method.getFormalParams().stream()
                    .map(parameter -> NodeModelUtils.getTokenText(NodeModelUtils.findActualNodeFor(parameter)))
                    .collect(Collectors.joining(", ")); //$NON-NLS-1$
                return (Boolean.TRUE.equals(method.eGet(BslPackage.Literals.METHOD__FUNCTION)) ? "Function " //$NON-NLS-1$
                    : "Procedure ") + method.getName() + '(' + parameters + ')' //$NON-NLS-1$
                    + (Boolean.TRUE.equals(method.eGet(BslPackage.Literals.METHOD__EXPORT)) ? " Export" : ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return null;
    }

    /** The line breakpoint of the selected line, or null. */
    private static BslLineBreakpoint find(IWorkbenchPart part, ISelection selection) throws CoreException
    {
        IFile file = getFile(part);
        int line = ((ITextSelection)selection).getStartLine() + 1;
        for (IBreakpoint breakpoint : manager().getBreakpoints(BslBreakpoints.MODEL_ID))
        {
            if (breakpoint instanceof BslLineBreakpoint && file.equals(breakpoint.getMarker().getResource())
                && ((BslLineBreakpoint)breakpoint).getLineNumber() == line)
            {
                return (BslLineBreakpoint)breakpoint;
            }
        }
        return null;
    }

    /** The module file of a BSL editor, or null. */
    private static IFile getFile(IWorkbenchPart part)
    {
        return part instanceof BslXtextEditor ? ((BslXtextEditor)part).getEditorInput().getAdapter(IFile.class) : null;
    }

    private static IBreakpointManager manager()
    {
        return DebugPlugin.getDefault().getBreakpointManager();
    }
}
