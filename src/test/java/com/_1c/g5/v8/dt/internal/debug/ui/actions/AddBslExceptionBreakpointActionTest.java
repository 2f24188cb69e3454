/*
 * Runs the Breakpoints view's toolbar action for BSL exception breakpoints and answers its dialog.
 * runAction registers a handler for the dialog before running the action, because the dialog
 * blocks. The handler fills in the dialog through the given consumer and presses OK. tearDown
 * removes every breakpoint, so each test starts with none.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.MODEL;
import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.factory;
import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.manager;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;

import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Breakpoints view's "Add BSL Exception Breakpoint" action and its dialog. */
class AddBslExceptionBreakpointActionTest
{

    @AfterEach
    void tearDown() throws CoreException
    {
        BreakpointTests.removeBreakpoints();
    }

    @Test
    void addsAnExceptionBreakpointForTheTypedMessage() throws Exception
    {
        // The dialog's first Text field gets the message.
        runAction(shell -> BreakpointTests.find(shell, Text.class, text -> true).setText("Boom"));
        // The breakpoint may be added after the dialog closes, so the test waits for it.
        UiTestUtil.waitUntil(() -> manager().getBreakpoints(MODEL).length == 1);
        // The message is kept and the catch-all flag stays false.
        assertArrayEquals(new Object[] { "Boom", false }, describe(manager().getBreakpoints(MODEL)[0]));
    }

    @Test
    void enablesTheMatchingCatchAllBreakpointInsteadOfAddingOne() throws Exception
    {
        // A disabled catch-all breakpoint exists before the dialog asks for one.
        IBslExceptionBreakpoint existing = factory().createExceptionBreakpoint();
        existing.setEnabled(false);
        manager().addBreakpoint(existing);
        runAction(shell -> BreakpointTests.press(
            BreakpointTests.find(shell, Button.class, button -> button.getText().equals("Catch all exceptions"))));
        // Waits on the marker's enabled attribute, defaulting to false. The array check that
        // follows shows that no second breakpoint was added.
        UiTestUtil.waitUntil(() -> existing.getMarker().getAttribute(IBreakpoint.ENABLED, false));
        assertArrayEquals(new IBreakpoint[] { existing }, manager().getBreakpoints(MODEL));
    }

    /** Runs the action of the view's toolbar; the dialog gets the input and OK. */
    private static void runAction(Consumer<Shell> input) throws Exception
    {
        // Looks the action up by id in the view's toolbar. A missing id gives null here and fails
        // at the cast or at getAction.
        ActionContributionItem item = (ActionContributionItem)BreakpointTests.showBreakpointsView().getViewSite()
            .getActionBars().getToolBarManager().find("com._1c.g5.v8.dt.debug.ui.AddBslExceptionBreakpointAction");
        BreakpointTests.whenShellOpens(shell -> "Add Exception Breakpoint".equals(shell.getText()), input,
            IDialogConstants.OK_ID);
        item.getAction().run();
    }

    private static Object[] describe(IBreakpoint breakpoint) throws CoreException
    {
        // Fails with ClassCastException if the breakpoint is not a BSL exception breakpoint.
        IBslExceptionBreakpoint exception = (IBslExceptionBreakpoint)breakpoint;
        return new Object[] { exception.getExceptionMessage(), exception.isCatchAllExceptions() };
    }
}
