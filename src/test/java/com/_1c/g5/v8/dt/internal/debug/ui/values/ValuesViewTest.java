/*
 * Tests the Values view and the Inspect command against a debug session that LaunchTests attaches,
 * using the sessions text from BslWatchExpressionsTest. attach() waits until the first thread's
 * top frame is the debug context, then opens the Variables and Values views. Each test drives the
 * Values view in one of several ways: selections in Variables, toolbar actions found by command
 * id, a synthetic double-click, the context menu, or its text fields. It then reads item labels
 * through shown(). tearDown hides the view, closes the perspective and tears the launch down, so
 * each test attaches afresh.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import static com._1c.g5.v8.dt.debug.ui.viewers.BslWatchExpressionsTest.execute;
import static com._1c.g5.v8.dt.debug.ui.viewers.BslWatchExpressionsTest.select;
import static com._1c.g5.v8.dt.debug.ui.viewers.BslWatchExpressionsTest.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.debug.ui.viewers.BslWatchExpressionsTest;
import com._1c.g5.v8.dt.internal.debug.ui.IBslDebugUiConstants;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Values view and the Inspect command. */
class ValuesViewTest
{
    private static final String INSPECT = "com._1c.g5.v8.dt.debug.ui.commands.Inspect";

    /**
     * The page is taken when the test instance is created, so a workbench window must already be
     * active.
     */
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    private IRuntimeDebugTargetThread thread;
    private IBslStackFrame frame;
    private IDebugView variables;
    private ValuesView values;

    @BeforeEach
    void attach() throws Exception
    {
        LaunchTests.setUp();
        BslWatchExpressionsTest.showDebugPerspective();
        // Single quotes in the shared sessions text become double quotes before attaching; the
        // first thread is used.
        thread = LaunchTests.attach(BslWatchExpressionsTest.SESSIONS.replace('\'', '"')).getThreads()[0];
        frame = thread.getStackFrames()[0];
        page.showView(IDebugUIConstants.ID_DEBUG_VIEW);
        // The views follow the debug context, so nothing is shown before the frame becomes it.
        UiTestUtil.waitUntil(() -> DebugUITools.getDebugContext() == frame);
        variables = (IDebugView)page.showView(IDebugUIConstants.ID_VARIABLE_VIEW);
        values = (ValuesView)page.showView(IBslDebugUiConstants.ID_VALUES_VIEW);
    }

    @AfterEach
    void tearDown() throws Exception
    {
        page.hideView(values);
        page.closePerspective(page.getPerspective(), false, false);
        LaunchTests.tearDown();
    }

    /** Shows the Variables view's items as painting does, until the element's item knows it has children. */
    private void paintVariables(Object element)
    {
        Tree tree = (Tree)variables.getViewer().getControl();
        // The wait ends only when exactly one item holds the element and already has child items.
        UiTestUtil.waitUntil(() -> Arrays.stream(tree.getItems()).filter(item -> {
            tree.showItem(item);
            return element.equals(item.getData()) && item.getItemCount() > 0;
        }).count() == 1);
    }

    private Tree tree()
    {
        // Null before the view has created its viewer, so callers must handle a missing tree.
        return values.getViewer() == null ? null : (Tree)values.getViewer().getControl();
    }

    private List<String> shown()
    {
        Tree tree = tree();
        // An empty list also covers a disposed tree, which occurs once the target terminates.
        return tree == null || tree.isDisposed() ? List.of()
            : Arrays.stream(tree.getItems()).map(TreeItem::getText).collect(Collectors.toList());
    }

    /** The path field and the search field. */
    private List<Text> fields()
    {
        return LaunchTests.find(tree().getParent().getParent(), Text.class);
    }

    private IAction action(String definition)
    {
        // Only action contributions are checked, and each is matched on its command id.
        for (IContributionItem item : values.getViewSite().getActionBars().getToolBarManager().getItems())
        {
            if (item instanceof ActionContributionItem
                && definition.equals(((ActionContributionItem)item).getAction().getActionDefinitionId()))
            {
                return ((ActionContributionItem)item).getAction();
            }
        }
        // The missing id becomes the failure message.
        throw new AssertionError(definition);
    }

    @Test
    void followsTheSelectionDrillsInGoesBackAndForwardAndShowsInTheSource() throws Exception
    {
        // Customer shows two children, Code and Address, and its name appears in the path field.
        select(variables, variable(frame, "Customer"));
        UiTestUtil.waitUntil(() -> shown().equals(List.of("Code = 0001", "Address = Structure")));
        assertEquals("Customer", fields().get(0).getText());

        // Once linking is off, a new selection in Variables must leave the shown value unchanged.
        action("org.eclipse.ui.navigate.linkWithEditor").setChecked(false);
        select(variables, variable(frame, "A"));
        assertEquals(List.of("Code = 0001", "Address = Structure"), shown(), "not linked: not following the selection");
        values.getViewer().setSelection(new StructuredSelection(tree().getItem(1).getData()));
        Event doubleClick = new Event();
        doubleClick.item = tree().getItem(1);
        // A DefaultSelection event carrying the item is what a double-click sends; it drills into
        // Address.
        tree().notifyListeners(SWT.DefaultSelection, doubleClick);
        assertEquals(List.of("City = Paris"), shown());
        // The path field joins the drilled names with a dot.
        assertEquals("Customer.Address", fields().get(0).getText());
        // Back returns to Customer's children, and forward returns to Address's.
        action("org.eclipse.ui.navigate.back").run();
        assertEquals(List.of("Code = 0001", "Address = Structure"), shown());
        action("org.eclipse.ui.navigate.forward").run();
        assertEquals(List.of("City = Paris"), shown());

        // City is taken from the view before the Variables tree is painted and the selection
        // moves.
        IVariable city = (IVariable)tree().getItem(0).getData();
        // Customer's item must know its children before Show in Variables can select nested City
        // there.
        paintVariables(variable(frame, "Customer"));
        values.getViewer().setSelection(new StructuredSelection(city));
        // Show fills the context menu, so its items exist only after this event.
        tree().getMenu().notifyListeners(SWT.Show, new Event());
        MenuItem showIn = Arrays.stream(tree().getMenu().getItems())
            .filter(item -> item.getText().equals("Show in Variables")).findFirst().orElseThrow();
        showIn.notifyListeners(SWT.Selection, new Event());
        UiTestUtil.waitUntil(() -> city.equals(((IStructuredSelection)variables.getViewer().getSelection())
            .getFirstElement()));

        action("org.eclipse.ui.navigate.back").run();
        // After going back, the full selection path ends at the shown value, here only Customer.
        assertEquals(List.of(variable(frame, "Customer")), values.getFullSelectionPath(), "a path up to the shown value");
    }

    @Test
    void inspectsFiltersAndLinksThroughThePartitionsOfALargeArray() throws Exception
    {
        // Big's item is painted first so the Variables view holds its children when Inspect runs.
        paintVariables(variable(frame, "Big"));
        execute(INSPECT, variables, variable(frame, "Big"));
        // The unfiltered view lists 150 entries.
        assertEquals(150, shown().size());
        fields().get(1).setText("12");
        // The search matches indices containing "12": 12, 112 and 120 to 129, which is 12 entries
        // in index order.
        assertEquals(List.of("[12] = 0", "[112] = 0", "[120] = 0", "[121] = 0", "[122] = 0", "[123] = 0", "[124] = 0",
            "[125] = 0", "[126] = 0", "[127] = 0", "[128] = 0", "[129] = 0"), shown());
        // Item 2 is [120]; the view is still linked, so selecting it in Values selects it in
        // Variables.
        Object element = tree().getItem(2).getData();
        values.getViewer().setSelection(new StructuredSelection(element));
        UiTestUtil.waitUntil(() -> element.equals(((IStructuredSelection)variables.getViewer().getSelection())
            .getFirstElement()));
        // The search is emptied again at the end.
        fields().get(1).setText("");
    }

    @Test
    void refreshesOnChangesAndClearsWhenTheTargetTerminates() throws Exception
    {
        select(variables, variable(frame, "Customer"));
        UiTestUtil.waitUntil(() -> shown().size() == 2);
        ((IVariable)tree().getItem(0).getData()).setValue("\"0042\"");
        UiTestUtil.waitUntil(() -> shown().get(0).equals("Code = 0042"));
        Composite content = tree().getParent();
        thread.getDebugTarget().terminate();
        // Termination empties the view's content composite, and the path field is cleared.
        UiTestUtil.waitUntil(() -> content.getChildren().length == 0);
        assertEquals("", LaunchTests.find(content.getParent(), Text.class).get(0).getText());
    }

    @Test
    void inspectTakesOneBslVariableOrExpression() throws Exception
    {
        // A thread is not a variable, so the command is disabled and execute throws
        // NotEnabledException.
        assertThrows(NotEnabledException.class, () -> execute(INSPECT, variables, thread));
        // Two selected variables also disable it, since Inspect takes one.
        assertThrows(NotEnabledException.class,
            () -> execute(INSPECT, variables, variable(frame, "A"), variable(frame, "Big")));
    }
}
