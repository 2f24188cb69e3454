/*
 * Ruler context action that opens the property dialog for the BSL breakpoint on the ruler line
 * last clicked, as located by the RulerBreakpointAction base class. update enables the action only
 * for BSL breakpoints, and run hands the breakpoint to a standard PropertyDialogAction through a
 * one-off selection provider.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.RulerBreakpointAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

@SuppressWarnings("restriction")
public class BslBreakpointPropertiesRulerAction
    extends RulerBreakpointAction
    implements IUpdate
{

    public BslBreakpointPropertiesRulerAction(ITextEditor editor, IVerticalRulerInfo info)
    {
        super(editor, info);
        // The text after the tab is the key hint, built from the primary modifier (Ctrl, or
        // Command on macOS) and the double-click message.
        setText(new StringBuilder(Messages.BslBreakpointPropertiesRulerAction_Breakpoint_properties).append('\t')
            .append(DebugUiPlugin.formatKeyBindingString(SWT.MOD1, Messages.BslBreakpointPropertiesRulerAction_Double_click)).toString());
    }

    @Override
    public void run()
    {

        if (getBreakpoint() != null)
        {
            // PropertyDialogAction reads its target from a selection provider, so this minimal
            // provider answers getSelection with the current breakpoint and ignores listeners and
            // setSelection.
            PropertyDialogAction action = new PropertyDialogAction(getEditor().getEditorSite(), new ISelectionProvider()
            {
                @Override
                public void addSelectionChangedListener(ISelectionChangedListener listener)
                {
                    // Do nothing
                }

                @Override
                public ISelection getSelection()
                {
                    return new StructuredSelection(getBreakpoint());
                }

                @Override
                public void removeSelectionChangedListener(ISelectionChangedListener listener)
                {
                    // Do nothing
                }

                @Override
                public void setSelection(ISelection selection)
                {
                    // Do nothing
                }
            });
            action.run();
        }

    }

    @Override
    public void update()
    {
        IBreakpoint breakpoint = getBreakpoint();
        // Disabled when the ruler line has no breakpoint, or has only a breakpoint of another
        // kind.
        setEnabled(breakpoint != null && breakpoint instanceof IBslBreakpoint);
    }

}
