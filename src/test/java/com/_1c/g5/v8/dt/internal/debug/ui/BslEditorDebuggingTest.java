/*
 * Tests how the BSL editor behaves while a scripted debug thread is suspended: it finds the source
 * for a frame, shows a hover and its popup, and draws inline values. Before each test, setUp
 * attaches the SESSIONS script, creates the module from TEXT and lets the Debug view open the
 * editor at the top frame. The page, thread and editor fields are filled anew for each test. The
 * tests then drive the workbench directly, and use reflection where a JFace or painter member is
 * not public. tearDown turns inline debugging back off, discards the editors and removes watch
 * expressions, so no test sees state left by another.
 */
package com._1c.g5.v8.dt.internal.debug.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.common.ui.text.AtPainter;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.BslTestModules;
import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.internal.debug.ui.hover.BslDebugDispatchingEObjectTextHover;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.IInlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.InlineVariableDescriber;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The BSL editor while suspended: source display, debug hover with its popup, inline values. */
class BslEditorDebuggingTest
{
    /**
     * Command id of the inline debugging toggle. It is used both to run the command and, in
     * tearDown, to read the command's toggle state.
     */
    private static final String INLINE = "com._1c.g5.v8.dt.debug.ui.commands.inlineDebugging";
    /**
     * Lines of the module, 1-based: 1 is the Calc signature, 2 is "Total = A + 1;", 3 is "Name =
     * Customer.Code;" and 4 is "First = Items[0];". These are the stop lines in SESSIONS. offset()
     * searches this string, so offsets match the editor only while its document still holds TEXT
     * unchanged.
     */
    private static final String TEXT = "Function Calc(A, Items, Customer)\n\tTotal = A + 1;\n\tName = Customer.Code;\n"
        + "\tFirst = Items[0];\n\tReturn Total;\nEndFunction\n\nProcedure Other(Customer)\n\tCustomer = 1;\nEndProcedure\n";
    /**
     * The same path is created in two projects, so the external frame's module has two candidates
     * to choose from.
     */
    private static final String EXTERNAL = "src/ExternalDataProcessors/Loader/ObjectModule.bsl";
    /** Stops at line 3 of Calc, called from an external data processor, and 300 ms after a resume at line 4. */
    private static final String SESSIONS = "{'sessions': [{'threads': [{'stops': [{'frames': [{'module': 'Demo/"
        + LaunchTests.MODULE + "', 'line': 3, 'signature': 'Function Calc(A, Items, Customer)', 'locals': {'A': 1,"
        + " 'Items': {'type': 'Array', 'elements': [10]}, 'Customer': {'type': 'CatalogRef.Customers', 'value':"
        + " 'Smith', 'fields': {'Owner': 'x', 'Code': '0001', 'Parent': 'y', 'Description': 'Smith'}}, 'Total': 2,"
        + " 'Name': ''}}, {'line': 2, 'name': 'ExternalDataProcessor.Loader.ObjectModule.Load'}]}, {'delay': 300,"
        + " 'frames': [{'module': 'Demo/" + LaunchTests.MODULE + "', 'line': 4, 'signature': 'Function Calc(A,"
        + " Items, Customer)', 'locals': {'A': 5, 'Total': 6}}]}]}]}]}";

    private IWorkbenchPage page;
    private IRuntimeDebugTargetThread thread;
    private BslXtextEditor editor;

    @BeforeEach
    void setUp() throws Exception
    {
        LaunchTests.setUp();
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Hiding the view and showing it again only after the module file exists makes the frame's
        // source display run once the file is there.
        page.hideView(page.findViewReference(IDebugUIConstants.ID_DEBUG_VIEW));
        thread = LaunchTests.attach(SESSIONS.replace('\'', '"')).getThreads()[0];
        BslTestModules.createFile("Demo", LaunchTests.MODULE, TEXT);
        // the Debug view selects the suspended frame, whose source display opens the module
        page.showView(IDebugUIConstants.ID_DEBUG_VIEW);
        // The editor opens asynchronously after the view selects the frame, so the test waits for
        // it.
        UiTestUtil.waitUntil(() -> page.getActiveEditor() instanceof BslXtextEditor);
        editor = (BslXtextEditor)page.getActiveEditor();
    }

    @AfterEach
    void tearDown() throws Exception
    {
        // If a test left inline debugging on, running the command once more turns it off, because
        // the next test expects no painter at all. Boolean.TRUE.equals also copes with a null
        // state value.
        if (Boolean.TRUE.equals(command().getState("org.eclipse.ui.commands.toggleState").getValue()))
        {
            execute(INLINE);
        }
        // Passing false discards unsaved edits without a prompt, such as the inline test's
        // document changes.
        page.closeAllEditors(false);
        // Removes the watch expressions that the hover test adds, so its expected list of exactly
        // two holds in any test order.
        DebugPlugin.getDefault().getExpressionManager().removeExpressions(
            DebugPlugin.getDefault().getExpressionManager().getExpressions());
        LaunchTests.tearDown();
    }

    private static org.eclipse.core.commands.Command command()
    {
        return PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(INLINE);
    }

    private static void execute(String command) throws Exception
    {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
    }

    private int line()
    {
        return ((ITextSelection)editor.getSelectionProvider().getSelection()).getStartLine() + 1;
    }

    private int offset(String text)
    {
        // Returns the first occurrence, or -1 if the text is absent.
        return TEXT.indexOf(text);
    }

    /** The texts the inline painter of the editor draws after its lines (0-based): none while off, null if absent. */
    @SuppressWarnings("unchecked")
    private Map<Integer, String> drawn()
    {
        for (Listener listener : editor.getInternalSourceViewer().getTextWidget().getListeners(SWT.Paint))
        {
            if (listener instanceof TypedListener typed && typed.getEventListener() instanceof AtPainter painter)
            {
                try
                {
                    // These names must match AtPainter's private fields. If either is renamed, the
                    // lookup fails and surfaces as an AssertionError.
                    Field enabled = AtPainter.class.getDeclaredField("enabled");
                    Field lines = AtPainter.class.getDeclaredField("lines");
                    enabled.setAccessible(true);
                    lines.setAccessible(true);
                    return enabled.getBoolean(painter) ? (Map<Integer, String>)lines.get(painter) : Map.of();
                }
                catch (ReflectiveOperationException e)
                {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    @Test
    void showsTheFrameLineAndAsksForTheModuleOfAnExternalObjectOnce() throws Exception
    {
        // setUp left the editor at the top frame's line.
        assertEquals(3, line());
        LaunchTests.project("Ext1", false);
        LaunchTests.project("Ext2", false);
        BslTestModules.createFile("Ext1", EXTERNAL, "Procedure Load()\nEndProcedure\n");
        IFile ext2 = BslTestModules.createFile("Ext2", EXTERNAL, "Procedure Load()\n\tA = 1;\nEndProcedure\n");
        IBslStackFrame external = thread.getStackFrames()[1];
        ISourceDisplay display = ((IAdaptable)external).getAdapter(ISourceDisplay.class);
        // The handler is registered before displaySource because the chooser dialog blocks. It
        // waits for both candidates, selects the second row and presses OK, and the test expects
        // that row to be the Ext2 module.
        BreakpointTests.whenShellOpens(s -> Messages.BslSourceDisplay_External_object_modules.equals(s.getText()),
            s -> {
                Table list = BreakpointTests.find(s, Table.class, t -> true);
                UiTestUtil.waitUntil(() -> list.getItemCount() == 2);
                list.setSelection(1);
                list.notifyListeners(SWT.Selection, new Event());
            }, IDialogConstants.OK_ID);
        display.displaySource(external, page, false);
        editor = (BslXtextEditor)page.getActiveEditor();
        assertEquals(ext2, ((IFileEditorInput)editor.getEditorInput()).getFile());
        assertEquals(2, line());
        page.closeAllEditors(false);
        // the module chosen is kept for the frame's module
        assertFalse(LaunchTests.closesDialog(Messages.BslSourceDisplay_External_object_modules,
            () -> display.displaySource(external, page, false)));
        assertEquals(ext2, ((IFileEditorInput)page.getActiveEditor().getEditorInput()).getFile());
        // on the next suspend the Debug view selects the new top frame, which is shown
        thread.resume();
        // The name tells the demo module apart from the external ObjectModule.bsl that is open at
        // this point.
        UiTestUtil.waitUntil(() -> page.getActiveEditor().getEditorInput().getName().equals("Module.bsl"));
        editor = (BslXtextEditor)page.getActiveEditor();
        UiTestUtil.waitUntil(() -> line() == 4);
    }

    @Test
    void hoverShowsTheVariableOrEvaluatesAnAccessInTheSuspendedMethodWithAPopupMenu() throws Exception
    {
        TextViewer viewer = (TextViewer)editor.getInternalSourceViewer();
        // getTextHover is not public in TextViewer. It is called with offset 0 and state mask 0,
        // meaning no modifier keys.
        Method getTextHover = TextViewer.class.getDeclaredMethod("getTextHover", int.class, int.class);
        getTextHover.setAccessible(true);
        ITextHover hover = (ITextHover)getTextHover.invoke(viewer, 0, 0);
        // The offset of "Customer.Code" is the start of "Customer", a local of the suspended
        // frame, so the hover info is that IVariable.
        IRegion region = hover.getHoverRegion(viewer, offset("Customer.Code"));
        Object variable = ((ITextHoverExtension2)hover).getHoverInfo2(viewer, region);
        assertEquals("Customer", ((IVariable)variable).getName());
        IInformationControlCreator creator = ((ITextHoverExtension)hover).getHoverControlCreator();
        // "Code" is a member access rather than a local, so the hover turns the whole access into
        // a watch expression.
        region = hover.getHoverRegion(viewer, offset("Code;"));
        Object access = ((ITextHoverExtension2)hover).getHoverInfo2(viewer, region);
        assertEquals("Customer.Code", ((IWatchExpression)access).getExpressionText());
        // The last "Customer" is in Procedure Other, outside the suspended method, so it does not
        // resolve to a frame variable.
        region = hover.getHoverRegion(viewer, TEXT.lastIndexOf("Customer"));
        assertFalse(((ITextHoverExtension2)hover).getHoverInfo2(viewer, region) instanceof IVariable);

        // Every popup created goes into this list, so the finally block disposes all of them even
        // when an assertion fails.
        List<IInformationControl> popups = new ArrayList<>();
        try
        {
            Tree tree = popup(popups, creator, variable);
            // Children load asynchronously. The reference has four fields in SESSIONS with Code
            // second (index 1), and an item's text begins with the field name followed by a space.
            UiTestUtil.waitUntil(() -> tree.getItem(0).getItemCount() == 4
                && "Code".equals(tree.getItem(0).getItem(1).getText().split(" ")[0]));
            TreeItem customer = tree.getItem(0);
            TreeItem code = customer.getItem(1);
            Menu menu = menu(tree);
            Clipboard clipboard = new Clipboard(tree.getDisplay());
            try
            {
                // With both the parent and the child selected, Copy writes each item's trimmed
                // text on its own line, indents the child with a tab, and ends every line with the
                // platform separator.
                select(tree, customer, code);
                run(menu, "Copy");
                String nl = System.lineSeparator();
                assertEquals(customer.getText().trim() + nl + "\t" + code.getText().trim() + nl,
                    clipboard.getContents(TextTransfer.getInstance()));
                select(tree, code);
                run(menu, "Copy Path");
                assertEquals("Customer.Code", clipboard.getContents(TextTransfer.getInstance()));
            }
            finally
            {
                clipboard.dispose();
            }
            // Change Value opens a dialog, and closesDialog reports that one opened and was
            // closed.
            assertTrue(LaunchTests.closesDialog("Change Value", () -> run(menu, "Change Value...")));
            // With Code selected, Watch adds "Customer.Code". The popup on the access adds the
            // same text again, and the list then holds both entries.
            run(menu, "Watch");
            Tree expression = popup(popups, creator, access);
            assertTrue(expression.getItem(0).getText().contains("Customer.Code"), expression.getItem(0).getText());
            select(expression, expression.getItem(0));
            run(menu(expression), "Watch");
            assertEquals(List.of("Customer.Code", "Customer.Code"),
                Stream.of(DebugPlugin.getDefault().getExpressionManager().getExpressions())
                    .map(e -> e.getExpressionText()).toList());
        }
        finally
        {
            popups.forEach(IInformationControl::dispose);
        }
    }

    /** The tree of a new hover popup on the element, once it shows the element. */
    private Tree popup(List<IInformationControl> popups, IInformationControlCreator creator, Object element)
    {
        // The child shells are noted before the control is created, so the new popup's shell is
        // the one missing from this snapshot. orElseThrow fails the test if no shell appeared.
        List<Shell> shells = List.of(editor.getSite().getShell().getShells());
        IInformationControl control = creator.createInformationControl(editor.getSite().getShell());
        popups.add(control);
        ((IInformationControlExtension2)control).setInput(element);
        Shell shell = Stream.of(editor.getSite().getShell().getShells()).filter(s -> !shells.contains(s))
            .findFirst().orElseThrow();
        Tree tree = BreakpointTests.find(shell, Tree.class, t -> true);
        // Waits for the single root row to get its label, which is filled asynchronously.
        UiTestUtil.waitUntil(() -> tree.getItemCount() == 1 && !tree.getItem(0).getText().isEmpty());
        return tree;
    }

    private static Menu menu(Tree tree)
    {
        // Sending SWT.Show lets the menu fill and update its items before they are read.
        tree.getMenu().notifyListeners(SWT.Show, new Event());
        return tree.getMenu();
    }

    private static void select(Tree tree, TreeItem... items)
    {
        tree.setSelection(items);
        tree.notifyListeners(SWT.Selection, new Event());
    }

    private static void run(Menu menu, String text)
    {
        for (MenuItem item : menu.getItems())
        {
            // Splitting at the tab drops the accelerator text. The first item with a matching
            // label must be enabled, and is then selected.
            if (text.equals(item.getText().split("\t")[0]))
            {
                assertTrue(item.isEnabled(), text);
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    @Test
    void inlineDebuggingDrawsTheValuesUpToTheLineAndClearsThemOnEditResumeAndTerminate() throws Exception
    {
        // null means no painter is installed yet, unlike an empty map, which means a painter that
        // is switched off.
        assertNull(drawn());
        execute(INLINE);
        UiTestUtil.waitUntil(() -> drawn().size() == 3);
        assertEquals("Total: 2  A: 1  ", drawn().get(1));
        assertTrue(drawn().get(0).startsWith("A: 1  Items: "), drawn().get(0));
        // An edit clears the drawn values. The edit is undone next so that the document matches
        // TEXT again before the resume.
        editor.getDocument().replace(0, 0, " ");
        assertTrue(drawn().isEmpty());
        editor.getDocument().replace(0, 1, "");
        thread.resume();
        UiTestUtil.waitUntil(() -> Map.of(1, "Total: 6  A: 5  ").equals(drawn()));
        thread.terminate();
        // Terminating removes the painter, so drawn() returns null rather than an empty map.
        UiTestUtil.waitUntil(() -> drawn() == null);
    }

    /** The fields of a reference that are not shown (Owner, Parent) leave no separators. */
    @Test
    void describerSeparatesOnlyTheShownFieldsOfAReference() throws Exception
    {
        InlineVariableDescriber describer = DebugUiPlugin.getDefault().getInjector()
            .getInstance(InlineVariableDescriber.class);
        // Customer's Code and Description come from its fields in SESSIONS.
        assertEquals("Customer: {Code: 0001, Description: Smith}",
            describer.describeVariable("Customer", thread.getTopStackFrame()).get());
    }

    /** A document without model makes the hover not enabled, where it threw NullPointerException. */
    @Test
    void hoverIsNotEnabledOnADocumentWithoutModel() throws Exception
    {
        BslDebugDispatchingEObjectTextHover hover = DebugUiPlugin.getDefault().getInjector()
            .getInstance(BslDebugDispatchingEObjectTextHover.class);
        // A bare viewer without a ruler. Its control is disposed in finally so no shell child is
        // left behind.
        SourceViewer viewer = new SourceViewer(editor.getSite().getShell(), null, SWT.NONE);
        try
        {
            // A freshly created document, with no model behind it.
            viewer.setDocument(new BslXtextDocument());
            // The two offsets give different results: -1 is enabled and 0 is not.
            assertTrue(hover.isEnabled(viewer, -1));
            assertFalse(hover.isEnabled(viewer, 0));
        }
        finally
        {
            viewer.getControl().dispose();
        }
    }

    /** A change event after the editor last drawn into has closed does not reach its disposed viewer. */
    @Test
    void inlineDebuggingForgetsAClosedEditor() throws Exception
    {
        // The painter must have drawn into this editor before the editor is closed.
        execute(INLINE);
        UiTestUtil.waitUntil(() -> !drawn().isEmpty());
        page.closeAllEditors(false);
        IDebugEventSetListener service = (IDebugEventSetListener)DebugUiPlugin.getDefault().getInjector()
            .getInstance(IInlineDebuggerService.class);
        // A content change on the top frame after the editor is closed. The test passes if this
        // call returns without an exception.
        service.handleDebugEvents(
            new DebugEvent[] { new DebugEvent(thread.getTopStackFrame(), DebugEvent.CHANGE, DebugEvent.CONTENT) });
    }
}
