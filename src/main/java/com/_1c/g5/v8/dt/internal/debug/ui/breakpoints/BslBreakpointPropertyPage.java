/*
 * Shows a breakpoint's settings in a property dialog and writes them back when OK is pressed.
 * createContents reads the current state into the checkboxes and text, and performOk stores the
 * widgets' state on the breakpoint. Both methods apply the same IBslLineBreakpoint test, so the
 * condition widgets are created, and later read, only for line breakpoints. The condition text is
 * enabled only while its checkbox is selected.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The property page of a BSL breakpoint: whether it is enabled and, for a line breakpoint, its
 * condition and whether the condition is enabled.
 */
public class BslBreakpointPropertyPage
    extends PropertyPage
{
    private Button enabled;

    /**
     * Null unless the element is a line breakpoint, like condition below.
     */
    private Button conditionEnabled;

    private Text condition;

    @Override
    protected Control createContents(Composite parent)
    {
        // Without Restore Defaults and Apply, the values are saved only through performOk.
        noDefaultAndApplyButton();
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        // The cast throws ClassCastException if the page element is not a BSL breakpoint.
        IBslBreakpoint breakpoint = (IBslBreakpoint)getElement();
        try
        {
            enabled = new Button(composite, SWT.CHECK);
            enabled.setText(Messages.BslBreakpointPropertyPage_Enabled);
            enabled.setSelection(breakpoint.isEnabled());
            if (breakpoint instanceof IBslLineBreakpoint)
            {
                IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
                conditionEnabled = new Button(composite, SWT.CHECK);
                conditionEnabled.setText(Messages.BslBreakpointPropertyPage_Enable_condition);
                conditionEnabled.setSelection(lineBreakpoint.isConditionEnabled());
                condition = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
                // Grabs the spare space in both directions, with a preferred height of 60 pixels
                // for several lines of condition.
                GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 60).applyTo(condition);
                condition.setText(lineBreakpoint.getCondition());
                // Sets the initial state here because the listener added next reacts only to later
                // clicks.
                condition.setEnabled(conditionEnabled.getSelection());
                conditionEnabled.addSelectionListener(
                    SelectionListener.widgetSelectedAdapter(e -> condition.setEnabled(conditionEnabled.getSelection())));
            }
        }
        catch (CoreException e)
        {
            // Only logged, so the page still opens with whichever controls were created before the
            // failure.
            DebugUiPlugin.log(e);
        }
        return composite;
    }

    @Override
    public boolean performOk()
    {
        IBslBreakpoint breakpoint = (IBslBreakpoint)getElement();
        try
        {
            // Enabled is stored first, so if a later call fails the new enabled state stays set
            // while false keeps the dialog open.
            breakpoint.setEnabled(enabled.getSelection());
            if (breakpoint instanceof IBslLineBreakpoint)
            {
                IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
                // The condition text is saved even when its checkbox is cleared, so it is kept for
                // when the condition is enabled again.
                lineBreakpoint.setCondition(condition.getText());
                lineBreakpoint.setConditionEnabled(conditionEnabled.getSelection());
            }
        }
        catch (CoreException e)
        {
            DebugUiPlugin.log(e);
            return false;
        }
        return true;
    }
}
