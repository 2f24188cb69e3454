/*
 * Opens the Breakpoint Properties dialog for BSL breakpoints in two ways: through the Breakpoints
 * view's context menu and by running BslBreakpointPropertiesAction directly. Since the dialog
 * blocks while open, whenPropertiesOpen registers a callback before the opening call. The callback
 * fills the dialog and then presses OK. After the dialog closes, the test asserts the breakpoint's
 * state and any widgets the callback recorded. tearDown removes every breakpoint after each test.
 */
package com._1c.g5.v8.dt.internal.debug.ui.breakpoints;

import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.find;
import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.press;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.internal.debug.ui.actions.BslBreakpointPropertiesAction;
import com._1c.g5.v8.dt.stubs.breakpoints.BslLineBreakpoint;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Breakpoint Properties of BSL breakpoints: the action and the property page. */
class BslBreakpointPropertiesTest
{

    @AfterEach
    void tearDown() throws CoreException
    {
        BreakpointTests.removeBreakpoints();
    }

    @Test
    void propertiesFromTheBreakpointsViewMenuSetTheCondition() throws Exception
    {
        BslLineBreakpoint breakpoint = new BslLineBreakpoint(BreakpointTests.moduleFile(), 2, "Proc()");
        BreakpointTests.manager().addBreakpoint(breakpoint);
        Viewer viewer = BreakpointTests.showBreakpointsView().getViewer();
        // The view fills asynchronously, so the selection is retried until it sticks.
        UiTestUtil.waitUntil(() -> {
            viewer.setSelection(new StructuredSelection(breakpoint));
            return !viewer.getSelection().isEmpty();
        });
        Menu menu = viewer.getControl().getMenu();
        // Menu managers fill their items when the menu is shown, so Show is sent first or the
        // properties item would not exist.
        menu.notifyListeners(SWT.Show, new Event());
        // The item is found by its contribution id, not its label; orElseThrow fails the test if
        // the action is absent.
        MenuItem item = Arrays.stream(menu.getItems())
            .filter(i -> i.getData() instanceof IContributionItem
                && "com._1c.g5.v8.dt.debug.ui.BslBreakpointPropertiesAction"
                    .equals(((IContributionItem)i.getData()).getId()))
            .findFirst().orElseThrow();
        // The callback must be armed before the item fires, because the selection handler opens
        // the modal dialog and only returns after OK.
        whenPropertiesOpen(shell -> {
            // Checking Condition enables the condition; the multi-line Text is the condition
            // editor.
            press(find(shell, Button.class, button -> button.getText().equals("&Condition:")));
            find(shell, Text.class, text -> (text.getStyle() & SWT.MULTI) != 0).setText("A > 1");
        });
        item.notifyListeners(SWT.Selection, new Event());
        // Hide is sent as a real menu would after the action runs.
        menu.notifyListeners(SWT.Hide, new Event());
        // Enabled, condition text and condition-enabled flag are compared in one array, so a
        // failure shows all three.
        assertArrayEquals(new Object[] { true, "A > 1", true },
            new Object[] { breakpoint.isEnabled(), breakpoint.getCondition(), breakpoint.isConditionEnabled() });
    }

    @Test
    void exceptionBreakpointPageOffersOnlyEnabled() throws CoreException
    {
        // The exception breakpoint is only created by the factory, not added to the manager.
        IBslExceptionBreakpoint breakpoint = BreakpointTests.factory().createExceptionBreakpoint("Boom");
        BslBreakpointPropertiesAction action = new BslBreakpointPropertiesAction();
        // The action takes its breakpoint from the selection, so selectionChanged must come before
        // run.
        action.selectionChanged(null, new StructuredSelection(breakpoint));
        // Widgets found inside the callback are kept for assertion afterwards. The test expects
        // find to yield null when no widget matches.
        Object[] seen = new Object[2];
        whenPropertiesOpen(shell -> {
            seen[0] = find(shell, Text.class, text -> (text.getStyle() & SWT.MULTI) != 0);
            seen[1] = find(shell, Button.class, button -> button.getText().equals("&Condition:"));
            // The breakpoint starts enabled, so pressing Enabled turns it off, and the assertion
            // expects false.
            press(find(shell, Button.class, button -> button.getText().equals("&Enabled")));
        });
        action.run(null);
        assertArrayEquals(new Object[] { null, null, false },
            new Object[] { seen[0], seen[1], breakpoint.isEnabled() });
    }

    private static void whenPropertiesOpen(Consumer<Shell> input)
    {
        // JFace windows put themselves in their shell's data, which identifies the properties
        // dialog's shell. OK_ID names the button pressed after the input callback.
        BreakpointTests.whenShellOpens(shell -> shell.getData() instanceof PreferenceDialog, input,
            IDialogConstants.OK_ID);
    }
}
