/*
 * Tests the BSL debug UI against a session that LaunchTests.attach builds from JSON. The session
 * has one thread with two stops, and each stop holds two frames. Before every test, attach stores
 * that thread and waits until the Debug view selects the top frame. The tests then drive the Debug
 * view, the Variables view, the cell editors and the Change Value dialog, and check the results
 * through variable(name). variable(name) looks up the top frame again on each call.
 * LaunchTests.setUp must run before attach, and LaunchTests.tearDown releases the session after
 * each test.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.internal.ui.VariableValueEditorManager;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.debug.ui.actions.IVariableValueEditor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Debug and Variables views on a stand-in session: presentation, tree, sorting, expansion, and
 * changing values in place and in the dialog.
 */
@SuppressWarnings("restriction")
class BslDebugViewsTest
{
    /**
     * Column id given to the cell modifier and to getCellEditor, so that both act on the value
     * column and not on the name column.
     */
    private static final String VALUE_COLUMN = IDebugUIConstants.COLUMN_ID_VARIABLE_VALUE;
    /**
     * Takes four format arguments in this order: line (%d), frame name (%s), enabled (%b) and the
     * locals JSON (%s). Every frame gets the same module variables and properties, which appear in
     * the tree as the "Module variables" and "Module properties" containers.
     */
    private static final String FRAME = "{\"module\": \"Demo/" + LaunchTests.MODULE //$NON-NLS-1$
        + "\", \"line\": %d, \"name\": \"%s\"," //$NON-NLS-1$
        + " \"enabled\": %b, \"locals\": %s, \"moduleVariables\": {\"Total\": 10}, \"moduleProperties\": {\"Name\": \"U\"}}"; //$NON-NLS-1$
    /**
     * The single %s is filled with the elements of Big. The key order here is the order the
     * Variables view test expects while sorting is off. Text holds a real tab once the JSON is
     * read, and the value column is expected to show it as backslash-t. Count is read-only so that
     * a refused change can be tested.
     */
    private static final String LOCALS = "{\"Text\": \"a\\tb\", \"A\": 1, \"Flag\": true, \"Nothing\": null," //$NON-NLS-1$
        + " \"When\": {\"type\": \"Date\", \"value\": \"2024-01-31T12:00:00\"}, \"Items\": {\"type\": \"Array\"," //$NON-NLS-1$
        + " \"elements\": [1, 2]}, \"Big\": {\"type\": \"Array\", \"elements\": %s}," //$NON-NLS-1$
        + " \"Count\": {\"type\": \"Number\", \"value\": 3, \"readOnly\": true}}"; //$NON-NLS-1$

    /**
     * Matches the value dialog by its title only.
     */
    private static final Predicate<Shell> CHANGE_VALUE = shell -> "Change Value".equals(shell.getText()); //$NON-NLS-1$

    /**
     * Resolved when JUnit creates the test instance, so it is the page that is active for that
     * test.
     */
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    /**
     * Set by attach to the session's only thread.
     */
    private IRuntimeDebugTargetThread thread;

    @BeforeEach
    void attach() throws Exception
    {
        LaunchTests.setUp();
        // Builds "[0,1,...,149]". With 150 elements, the Variables view splits Big into the
        // partitions [0...99] and [100...149].
        String locals = String.format(LOCALS,
            IntStream.range(0, 150).mapToObj(String::valueOf).collect(Collectors.joining(",", "[", "]"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String stop = "{\"frames\": [" + String.format(FRAME, 2, "CommonModule.Util.Module.Calc", true, locals) //$NON-NLS-1$ //$NON-NLS-2$
            + ", " + String.format(FRAME, 3, "CommonModule.Util.Module.Hidden", false, "{}") + "]}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        IRuntimeDebugClientTarget target = LaunchTests
            .attach("{\"sessions\": [{\"name\": \"Thin client\", \"threads\": [" //$NON-NLS-1$
                + "{\"name\": \"Main\", \"stops\": [" + stop + ", " + stop.replace("\"line\": 2", "\"line\": 3") //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
                + "]}]}]}"); //$NON-NLS-1$
        thread = target.getThreads()[0];
        // the target's model proxy selects the suspended frame, which makes it the debug context
        IDebugView debugView = (IDebugView)page.showView(IDebugUIConstants.ID_DEBUG_VIEW);
        UiTestUtil.waitUntil(() -> selected(debugView) == thread.getStackFrames()[0]);
    }

    @AfterEach
    void tearDown() throws Exception
    {
        LaunchTests.tearDown();
    }

    @Test
    void debugViewSelectsTheSuspendedFrameAndPresentsTheSession() throws Exception
    {
        // The view is already open, because attach showed it.
        IDebugView debugView = (IDebugView)page.findView(IDebugUIConstants.ID_DEBUG_VIEW);
        thread.stepOver();
        UiTestUtil.waitUntil(() -> selected(debugView) == thread.getStackFrames()[0] && line(selected(debugView)) == 3);

        IDebugModelPresentation presentation = DebugUITools.newDebugModelPresentation();
        IBslStackFrame disabled = thread.getStackFrames()[1];
        // The thread group's label is the session name from the JSON.
        assertEquals("Thin client", presentation.getText(thread.getThreadGroup())); //$NON-NLS-1$
        assertSame(DebugUiPlugin.getImage(DebugUiPlugin.CONNECTION_SUSPENDED),
            presentation.getImage(thread.getDebugTarget()));
        assertSame(DebugUiPlugin.getImage(DebugUiPlugin.SESSION_SUSPENDED),
            presentation.getImage(thread.getThreadGroup()));
        assertSame(DebugUiPlugin.getImage(DebugUiPlugin.STACKFRAME_DISABLED), presentation.getImage(disabled));
        IColorProvider colors = (IColorProvider)presentation;
        // The foreground may still be null on the first calls, so the test waits before comparing
        // the colour.
        UiTestUtil.waitUntil(() -> colors.getForeground(disabled) != null);
        assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND),
            colors.getForeground(disabled));
        // The presentation was created by this test, so the test disposes it.
        presentation.dispose();
    }

    @Test
    void variablesViewShowsContainersLocalsElementsAndPartitionsSortedAndKeepsExpansion() throws Exception
    {
        // the Debug perspective, in a window as big as the screen, shows the whole tree
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setSize(1280, 1000);
        PlatformUI.getWorkbench().showPerspective(IDebugUIConstants.ID_DEBUG_PERSPECTIVE,
            PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        IDebugView view = (IDebugView)page.showView(IDebugUIConstants.ID_VARIABLE_VIEW);
        TreeModelViewer viewer = (TreeModelViewer)view.getViewer();
        Tree tree = viewer.getTree();
        // The two containers come first, then the locals in the order of the LOCALS keys.
        List<String> frameOrder = List.of("Module properties", "Module variables", //$NON-NLS-1$ //$NON-NLS-2$
            "Text", "A", "Flag", "Nothing", "When", "Items", "Big", "Count"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        // The tree fills in asynchronously, so the test polls. names reveals each item so that it
        // gets a label.
        UiTestUtil.waitUntil(() -> names(tree.getItems()).equals(frameOrder));
        // Item 2 is Text, and column 1 is its value, where the tab shows escaped.
        assertEquals("a\\tb", tree.getItem(2).getText(1)); //$NON-NLS-1$

        // The sort toggle is looked up by its id in the view's menu.
        ActionContributionItem sort = (ActionContributionItem)view.getViewSite().getActionBars().getMenuManager()
            .find("com._1c.g5.v8.dt.debug.ui.SortVariablesAction"); //$NON-NLS-1$
        // In both orders the containers stay at the top, and only the locals are ordered by name.
        List<String> sorted = List.of("Module properties", "Module variables", //$NON-NLS-1$ //$NON-NLS-2$
            "A", "Big", "Count", "Flag", "Items", "Nothing", "Text", "When"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        // The last pass turns sorting on, and it stays on for the expansion steps below. The test
        // turns it off again before closing the perspective.
        for (boolean on : new boolean[] { true, false, true }) // off again: the frame's order
        {
            sort.getAction().setChecked(on);
            sort.getAction().run();
            UiTestUtil.waitUntil(() -> names(tree.getItems()).equals(on ? sorted : frameOrder));
        }

        // With sorting on, index 3 is Big: two containers, then A at index 2, then Big.
        TreeItem big = tree.getItem(3);
        // Level 2 expands Big and also the single "Elements" node under it.
        viewer.expandToLevel(new TreePath(new Object[] { big.getData() }), 2);
        // Big has one child, Elements. Elements splits the 150 values by hundreds: [0...99] holds
        // 100 values and [100...149] holds 50.
        UiTestUtil.waitUntil(() -> big.getItemCount() == 1 && names(big.getItem(0).getItems()).equals(
            List.of("[0...99]", "[100...149]"))); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("Elements", big.getItem(0).getText()); //$NON-NLS-1$

        // The step goes to the second stop, which has the same locals. Big must come back at index
        // 3 with both Big and Elements still expanded, which shows the expansion survives the
        // step.
        thread.stepOver();
        UiTestUtil.waitUntil(() -> tree.getItemCount() > 3 && "Big".equals(tree.getItem(3).getText()) //$NON-NLS-1$
            && tree.getItem(3).getExpanded() && tree.getItem(3).getItem(0).getExpanded());

        // With sorting on, index 6 is Items: 0 and 1 are the containers, then A, Big, Count, Flag,
        // and then Items.
        UiTestUtil.waitUntil(() -> tree.getItem(6).getData() instanceof IBslVariable);
        TreeItem itemsItem = tree.getItem(6);
        IBslVariable items = (IBslVariable)itemsItem.getData();
        // Fills Items' value as an expansion would, so that the collapse has values to drop.
        items.getValue().evaluate(); // as when it was expanded
        Event collapse = new Event();
        collapse.item = itemsItem;
        // The Collapse event is sent straight to the tree's listeners; the widget itself is not
        // collapsed.
        tree.notifyListeners(SWT.Collapse, collapse);
        assertFalse(items.getValue().isEvaluated(), "the collapsed variable's values are dropped"); //$NON-NLS-1$
        sort.getAction().setChecked(false);
        sort.getAction().run();
        // Closes the Debug perspective without saving it and without asking.
        page.closePerspective(page.getPerspective(), false, false);
    }

    @Test
    void valuesChangeInPlace() throws Exception
    {
        // A separate shell used as the parent for the cell editors. Disposing it at the end also
        // removes their controls.
        Shell shell = new Shell(Display.getCurrent());
        // The editor is adapted from A, and its one modifier is then used on other variables too.
        IElementEditor editor = Adapters.adapt(variable("A"), IElementEditor.class); //$NON-NLS-1$
        ICellModifier modifier = editor.getCellModifier(null, variable("A")); //$NON-NLS-1$
        // Flag is given the integer 1 instead of a string, and the assertion below expects it to
        // read False afterwards.
        modifier.modify(variable("Flag"), VALUE_COLUMN, 1); //$NON-NLS-1$
        modifier.modify(variable("A"), VALUE_COLUMN, "7.5"); //$NON-NLS-1$ //$NON-NLS-2$
        modifier.modify(variable("Text"), VALUE_COLUMN, "new"); //$NON-NLS-1$ //$NON-NLS-2$
        // Text is read with getDetailString, which is expected to wrap the string in quotes. The
        // other two values are read with getValueString.
        assertEquals("False, 7.5, \"new\"", variable("Flag").getValue().getValueString() + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + variable("A").getValue().getValueString() + ", " + variable("Text").getValue().getDetailString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        IBslVariable count = variable("Count"); //$NON-NLS-1$
        // Count is marked readOnly in LOCALS, so the change is refused. The error dialog titled by
        // BslVariableCellModifier_Error is expected to appear.
        assertTrue(LaunchTests.closesDialog(Messages.BslVariableCellModifier_Error,
            () -> modifier.modify(count, VALUE_COLUMN, "4")), "the runtime refuses"); //$NON-NLS-1$ //$NON-NLS-2$

        // For the number A the editor is expected to check its text, so "abc" sets this error
        // message.
        CellEditor decimal = editor.getCellEditor(null, VALUE_COLUMN, variable("A"), shell); //$NON-NLS-1$
        ((Text)decimal.getControl()).setText("abc"); //$NON-NLS-1$
        assertEquals(Messages.DecimalCellEditor_Only_real_numbers_are_allowed, decimal.getErrorMessage());

        // The listener records each value the date editor applies. Exactly one applied value is
        // expected.
        CellEditor date = editor.getCellEditor(null, VALUE_COLUMN, variable("When"), shell); //$NON-NLS-1$
        List<Object> applied = new ArrayList<>();
        date.addListener(new ICellEditorListener()
        {
            @Override
            public void applyEditorValue()
            {
                applied.add(date.getValue());
            }

            @Override
            public void cancelEditor()
            {
                // not used
            }

            @Override
            public void editorValueChanged(boolean oldValidState, boolean newValidState)
            {
                // not used
            }
        });
        // The editor is activated before it gets a value, and the value is the epoch date.
        date.activate();
        date.setValue(new Date(0));
        // Sends DefaultSelection to the second DateTime in the editor's composite. That
        // confirmation should apply the value once.
        LaunchTests.find((Composite)date.getControl(), DateTime.class).get(1).notifyListeners(SWT.DefaultSelection,
            new Event());
        assertEquals(1, applied.size(), "the confirmed date is applied"); //$NON-NLS-1$
        shell.dispose();
    }

    @Test
    void changeValueDialogSetsTypedValuesAndExpressions() throws Exception
    {
        // The editor is looked up by the debug model id, which is the same id that
        // TreeValuesViewDelegate matches.
        IVariableValueEditor editor = VariableValueEditorManager.getDefault()
            .getVariableValueEditor("com._1c.g5.v8.dt.debug"); //$NON-NLS-1$
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The handler must be registered before editVariable, because the dialog opens inside that
        // call. The handler types two lines and then presses OK.
        BreakpointTests.whenShellOpens(CHANGE_VALUE,
            dialog -> LaunchTests.find(dialog, Text.class).get(0).setText("first\nsecond"), IDialogConstants.OK_ID); //$NON-NLS-1$
        assertTrue(editor.editVariable(variable("Text"), shell)); //$NON-NLS-1$
        // The newline is kept in the primitive value.
        assertEquals("first\nsecond", ((IBslPrimitiveValue)variable("Text").getValue()).getPrimitiveValue()); //$NON-NLS-1$ //$NON-NLS-2$

        // Covers a boolean, a date and a string: pressing OK on an untouched dialog must leave
        // each value string as it was.
        for (String name : List.of("Flag", "When", "Text")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            String before = variable(name).getValue().getValueString();
            BreakpointTests.whenShellOpens(CHANGE_VALUE, dialog -> {
            }, IDialogConstants.OK_ID);
            editor.editVariable(variable(name), shell);
            assertEquals(before, variable(name).getValue().getValueString(), "an untouched dialog keeps " + name); //$NON-NLS-1$
        }

        // Switches the dialog to Expression mode and enters "A". Each test attaches afresh, so A
        // is 1 here, and the null Nothing becomes the BigDecimal 1.
        BreakpointTests.whenShellOpens(CHANGE_VALUE, dialog -> {
            BreakpointTests.press(BreakpointTests.find(dialog, Button.class, b -> "Expression".equals(b.getText()))); //$NON-NLS-1$
            LaunchTests.find(dialog, StyledText.class).get(0).setText("A"); //$NON-NLS-1$
        }, IDialogConstants.OK_ID);
        editor.editVariable(variable("Nothing"), shell); //$NON-NLS-1$
        assertEquals(new BigDecimal(1), ((IBslPrimitiveValue)variable("Nothing").getValue()).getPrimitiveValue()); //$NON-NLS-1$

        // saveVariable sets the value from text directly, without opening a dialog.
        editor.saveVariable(variable("A"), "5", shell); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("5", variable("A").getValue().getValueString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Reads the top frame again on every call, so it returns the variable after any change. It
     * throws NoSuchElementException if the name is absent.
     */
    private IBslVariable variable(String name) throws Exception
    {
        return Arrays.stream(thread.getTopStackFrame().getVariables())
            .filter(v -> v.getName().equals(name))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Returns null when nothing is selected. The cast assumes the view's selection is structured.
     */
    private static Object selected(IDebugView view)
    {
        return ((IStructuredSelection)view.getViewer().getSelection()).getFirstElement();
    }

    /**
     * Turns the checked DebugException into an unchecked one, so that the call fits inside a
     * lambda.
     */
    private static int line(Object frame)
    {
        try
        {
            return ((IBslStackFrame)frame).getLineNumber();
        }
        catch (DebugException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The labels of the items, each shown so that the virtual tree labels it. */
    private static List<String> names(TreeItem[] items)
    {
        return Arrays.stream(items).map(item -> {
            // Showing the item may scroll the tree, which is a side effect of building the list.
            item.getParent().showItem(item);
            return item.getText();
        }).collect(Collectors.toList());
    }
}
