/*
 * Each test starts from a fresh debug session: LaunchTests state is set up, the Debug perspective
 * is shown, the class's session description is attached, and the test waits until the top frame is
 * the debug context. The tests then work on watch expressions through the expression manager, the
 * workbench command and handler services, the Expressions view tree and a hover's model proxy.
 * They wait on UI and model state with UiTestUtil instead of fixed sleeps. Teardown removes all
 * expressions, closes the perspective and clears the LaunchTests state, so no watch or launch
 * carries over to the next test.
 */
package com._1c.g5.v8.dt.debug.ui.viewers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationJob;
import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.debug.core.model.values.IBslIndexedValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.hover.DebugElementHoverRoot;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslIndexedVariablePartition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.actions.expressions.WatchExpressionFactoryTester;
import org.eclipse.debug.internal.ui.viewers.model.ViewerAdapterService;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy2;
import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Watch expressions and their re-evaluation. */
@SuppressWarnings("restriction")
public class BslWatchExpressionsTest
{
    /** A stop in Calc (A, Customer with members, Big of 150 elements) called from Outer (A). */
    public static final String SESSIONS = "{'sessions': [{'name': 'S', 'threads': [{'name': 'T', 'stops': [{'frames': ["
        + "{'module': 'Demo/" + LaunchTests.MODULE + "', 'line': 2, 'name': 'CommonModule.Util.Module.Calc',"
        + " 'locals': {'A': 1, 'Customer': {'type': 'CatalogRef.Customers', 'value': 'Smith', 'fields':"
        + " {'Code': '0001', 'Address': {'type': 'Structure', 'fields': {'City': 'Paris'}}}}, 'Big': {'type':"
        + " 'Array', 'elements': " + Arrays.toString(new int[150]) + "}}}, {'module': 'Demo/" + LaunchTests.MODULE
        + "', 'line': 3, 'name': 'CommonModule.Util.Module.Outer', 'locals': {'A': 'outer'}}]}]}]}]}";

    /**
     * Taken when the test instance is built, which Jupiter does once per test method by default,
     * so each test uses the page that is active when it starts.
     */
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    private final IExpressionManager expressions = DebugPlugin.getDefault().getExpressionManager();
    private IRuntimeDebugTargetThread thread;
    private IDebugView debugView;

    /** Opens the Debug perspective in a window as big as the screen, where the debug views show their trees. */
    public static void showDebugPerspective() throws Exception
    {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setSize(1280, 1000);
        PlatformUI.getWorkbench().showPerspective(IDebugUIConstants.ID_DEBUG_PERSPECTIVE,
            PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    }

    @BeforeEach
    void attach() throws Exception
    {
        LaunchTests.setUp();
        showDebugPerspective();
        // The description is written with single quotes to avoid escaping, and replace turns them
        // into the double quotes JSON needs; no value in it contains an apostrophe, so nothing
        // else changes.
        thread = LaunchTests.attach(SESSIONS.replace('\'', '"')).getThreads()[0];
        debugView = (IDebugView)page.showView(IDebugUIConstants.ID_DEBUG_VIEW);
        // Compares by identity and fetches the frames on every poll: the wait ends once the Debug
        // view has made the thread's top frame the context the watches are evaluated in.
        UiTestUtil.waitUntil(() -> DebugUITools.getDebugContext() == thread.getStackFrames()[0]);
    }

    @AfterEach
    void tearDown() throws Exception
    {
        // Removes the watches made by the Watch command as well, so the next test's
        // getExpressions()[0] is one of its own.
        expressions.removeExpressions(expressions.getExpressions());
        page.closePerspective(page.getPerspective(), false, false);
        LaunchTests.tearDown();
    }

    /** Runs a command as its handler sees it with the element selected in the part. */
    public static void execute(String command, IWorkbenchPart part, Object... selection) throws Exception
    {
        IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
        // The snapshot leaves out the current selection, so the handler sees only the selection
        // and part set below, whatever is really selected.
        IEvaluationContext context = handlers.createContextSnapshot(false);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(selection));
        context.addVariable(ISources.ACTIVE_PART_NAME, part);
        handlers.executeCommandInContext(ParameterizedCommand.generateCommand(
            PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(command), null), null, context);
    }

    /** Selects the element in the view once its item is there. */
    public static void select(IDebugView view, Object element)
    {
        // The selection is set again on each poll because the virtual tree may not yet have an
        // item for the element; the wait ends only when the selection reads back as that element.
        UiTestUtil.waitUntil(() -> {
            view.getViewer().setSelection(new StructuredSelection(element));
            return element.equals(((IStructuredSelection)view.getViewer().getSelection()).getFirstElement());
        });
    }

    /** The variable at the path of names (such as Customer.Code) in the frame. */
    public static IBslVariable variable(IBslStackFrame frame, String path) throws Exception
    {
        // Each name of the path is looked up among the current level's variables, then the search
        // moves into that variable's value, e.g. "Customer.Address" finds Customer in the frame,
        // then Address among Customer's fields; a missing name throws NoSuchElementException.
        IBslVariable[] variables = frame.getVariables();
        IBslVariable found = null;
        for (String name : path.split("\\."))
        {
            found = Arrays.stream(variables).filter(v -> v.getName().equals(name)).findFirst().orElseThrow();
            variables = found.getValue().getVariables();
        }
        return found;
    }

    private static String value(IWatchExpression expression)
    {
        return text(expression.getValue());
    }

    private static String text(IValue value)
    {
        try
        {
            // A watch not yet evaluated has no value, so this returns null and the waits'
            // "x".equals(...) checks just fail and poll again.
            return value == null ? null : value.getValueString();
        }
        catch (DebugException e)
        {
            // The checked exception is wrapped so the method can be called inside BooleanSupplier
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the items and their shown children, each shown so that the virtual tree labels it. */
    private static List<String> shown(TreeItem[] items)
    {
        List<String> result = new ArrayList<>();
        for (TreeItem item : items)
        {
            // In a virtual tree an item gets its texts only once shown, so texts read before this
            // may be empty; column 0 holds the name and column 1 the value, giving entries such as
            // "City=Paris".
            item.getParent().showItem(item);
            result.add(item.getText(0) + "=" + item.getText(1));
            result.addAll(shown(item.getExpanded() ? item.getItems() : new TreeItem[0]));
        }
        return result;
    }

    @Test
    void watchesFollowTheFrameInOneEvaluationAndShowTheirChildren() throws Exception
    {
        IBslStackFrame calc = thread.getStackFrames()[0];
        IWorkbenchPart variables = page.showView(IDebugUIConstants.ID_VARIABLE_VIEW);
        // The Watch command on Customer.Address from the Variables view creates the first
        // expression, which is why getExpressions()[0] below is expected to be that watch and not
        // "A".
        execute("org.eclipse.debug.ui.actions.WatchCommand", variables, variable(calc, "Customer.Address"));
        IWatchExpression typed = expressions.newWatchExpression("A");
        expressions.addExpression(typed);
        typed.setExpressionContext(calc);
        IWatchExpression watched = (IWatchExpression)expressions.getExpressions()[0];
        assertEquals("Customer.Address", watched.getExpressionText());

        IDebugView view = (IDebugView)page.showView(IDebugUIConstants.ID_EXPRESSION_VIEW);
        Tree tree = (Tree)view.getViewer().getControl();
        // Watch names appear quoted in the first column; Customer.Address shows its type Structure
        // and A shows 1 while the context is Calc.
        UiTestUtil.waitUntil(() -> tree.getItemCount() > 0 && tree.getItem(0).getItemCount() > 0
            && shown(tree.getItems()).containsAll(List.of("\"Customer.Address\"=Structure", "\"A\"=1")));
        ((TreeModelViewer)view.getViewer()).expandToLevel(new TreePath(new Object[] { watched }), 1);
        // Expanding the Customer.Address watch one level creates its child item City, whose value
        // Paris comes from the session description.
        UiTestUtil.waitUntil(() -> shown(tree.getItems()).contains("City=Paris"));

        List<Job> evaluations = new ArrayList<>();
        // The listener is added only around the frame change below, so it counts the EvaluationJob
        // runs that change causes and none made earlier.
        JobChangeAdapter counter = new JobChangeAdapter()
        {
            @Override
            public void scheduled(IJobChangeEvent event)
            {
                if (event.getJob() instanceof EvaluationJob)
                {
                    evaluations.add(event.getJob());
                }
            }
        };
        Job.getJobManager().addJobChangeListener(counter);
        try
        {
            select(debugView, thread.getStackFrames()[1]);
            // In Outer, A is "outer" and there is no Customer, so the Customer.Address watch ends
            // with errors instead of a value.
            UiTestUtil.waitUntil(() -> "outer".equals(value(typed)) && watched.hasErrors());
        }
        finally
        {
            Job.getJobManager().removeJobChangeListener(counter);
        }
        // Both watches must be re-evaluated by one EvaluationJob, not one job per expression.
        assertEquals(1, evaluations.size(), "all BSL watch expressions in one evaluation");
        select(debugView, calc);
        // Back in Calc both watches take their first values again.
        UiTestUtil.waitUntil(() -> "1".equals(value(typed)) && "Structure".equals(value(watched)));
    }

    @Test
    void watchIsOfferedForVariablesWithAnAccessPathOnly() throws Exception
    {
        IBslVariable big = variable(thread.getStackFrames()[0], "Big");
        WatchExpressionFactoryTester tester = new WatchExpressionFactoryTester();
        // The tester answers the canCreateWatchExpression property that decides whether Watch is
        // offered for an element; Big has a path from the frame, the partition of its elements has
        // none.
        assertTrue(tester.test(big, "canCreateWatchExpression", null, null));
        assertFalse(tester.test(new BslIndexedVariablePartition((IBslIndexedValue)big.getValue()),
            "canCreateWatchExpression", null, null), "not for the Elements node");
    }

    @Test
    void changedValuesAreEvaluatedAgainInTheFramesAndTheWatches() throws Exception
    {
        IBslStackFrame calc = thread.getStackFrames()[0];
        IBslVariable code = variable(calc, "Customer.Code");
        IWatchExpression customer = expressions.newWatchExpression("Customer");
        IWatchExpression watchedCode = expressions.newWatchExpression("Customer.Code");
        expressions.addExpressions(new IWatchExpression[] { customer, watchedCode });
        customer.setExpressionContext(calc);
        watchedCode.setExpressionContext(calc);
        // The member edited below exists only once the Customer watch has a value, hence the wait
        // for both watches.
        UiTestUtil.waitUntil(() -> "0001".equals(value(watchedCode)) && customer.getValue() != null);

        // the member of the watch's own value shares the session's place with the frame's variable
        Arrays.stream(((IBslValue)customer.getValue()).getVariables()).filter(v -> "Code".equals(v.getName()))
            .findFirst().orElseThrow().setValue("\"0042\"");
        // The new value is given as a BSL string literal with quotes and read back without them;
        // the other watch and the frame's own variable must both show the change.
        UiTestUtil.waitUntil(() -> "0042".equals(value(watchedCode)));
        UiTestUtil.waitUntil(() -> "0042".equals(text(code.getValue())));
    }

    @Test
    void hoverExpressionRefreshesWhenAnExpressionChanges() throws Exception
    {
        DebugElementHoverRoot<IWatchExpression> root = new DebugElementHoverRoot<>(expressions.newWatchExpression("A"));
        Shell shell = new Shell();
        // A throwaway shell and a virtual viewer with the Variables view's presentation context
        // are enough for the proxy factory to build a proxy for the hover root.
        TreeModelViewer viewer = new TreeModelViewer(shell, SWT.VIRTUAL,
            new PresentationContext(IDebugUIConstants.ID_VARIABLE_VIEW));
        // The cast to IModelProxy2 gives initialize(viewer), which the listener must be attached
        // before so no delta is missed.
        IModelProxy2 proxy = (IModelProxy2)ViewerAdapterService.getModelProxyFactory(root).createModelProxy(root,
            viewer.getPresentationContext());
        List<IModelDelta> deltas = new ArrayList<>();
        proxy.addModelChangedListener((delta, source) -> deltas.add(delta));
        proxy.initialize(viewer);
        // Waits for the jobs that belong to the proxy's family, so the event below is not handled
        // while the proxy is still initializing.
        Job.getJobManager().join(proxy, null);
        // The changed expression is "B", not the hover's "A", so the test needs a delta for any
        // expression's content change.
        DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] {
                new DebugEvent(expressions.newWatchExpression("B"), DebugEvent.CHANGE, DebugEvent.CONTENT) });
        UiTestUtil.waitUntil(() -> !deltas.isEmpty());
        proxy.dispose();
        shell.dispose();
    }
}
