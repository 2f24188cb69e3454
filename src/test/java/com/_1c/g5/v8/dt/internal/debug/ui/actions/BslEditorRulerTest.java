/*
 * Tests the BSL editor's vertical ruler on a small common module. setUp opens the module, and
 * pointAt sets where the ruler believes the mouse was last pressed, so later ruler events and menu
 * actions apply to that line. The tests then send a double-click, or rebuild the ruler's context
 * menu and select its Breakpoint Properties item. tearDown closes the editor without saving and
 * removes breakpoints.
 */
package com._1c.g5.v8.dt.internal.debug.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.BslTestModules;
import com._1c.g5.v8.dt.stubs.breakpoints.BslLineBreakpoint;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.source.IVerticalRulerExtension;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The BSL editor's ruler: a double-click toggles a line breakpoint, its menu opens the line breakpoint's properties. */
class BslEditorRulerTest
{
    /**
     * JUnit creates a new instance for each test by default, so the active page is read again for
     * each test.
     */
    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    private IFile file;
    private BslXtextEditor editor;
    private IVerticalRulerInfo ruler;

    @BeforeEach
    void setUp() throws Exception
    {
        // Lines, 1-based: 1 is "Var Total;", 2 is the Calc signature, 3 is "Return A + B;" and 4
        // is "EndFunction".
        file = BslTestModules.createFile("breakpoints", "src/CommonModules/Util/Module.bsl",
            "Var Total;\nFunction Calc(Val A, B = 1) Export\n\tReturn A + B;\nEndFunction\n");
        editor = (BslXtextEditor)IDE.openEditor(page, file);
        ruler = editor.getAdapter(IVerticalRulerInfo.class);
    }

    @AfterEach
    void tearDown() throws CoreException
    {
        page.closeEditor(editor, false);
        BreakpointTests.removeBreakpoints();
    }

    /** Points the ruler at the 1-based line, as a mouse button pressed there does. */
    private void pointAt(int line)
    {
        int y = editor.getInternalSourceViewer().getTextWidget().getLinePixel(line - 1) + 1;
        ((IVerticalRulerExtension)ruler).setLocationOfLastMouseButtonActivity(0, y);
    }

    @Test
    void doubleClickTogglesALineBreakpointWithTheSignatureOfItsMethod() throws CoreException
    {
        Event doubleClick = new Event();
        // Button 1 is the left mouse button.
        doubleClick.button = 1;
        pointAt(3);
        ruler.getControl().notifyListeners(SWT.MouseDoubleClick, doubleClick);
        IBreakpoint[] breakpoints = BreakpointTests.manager().getBreakpoints(BreakpointTests.MODEL);
        assertEquals(1, breakpoints.length);
        IBslLineBreakpoint breakpoint = (IBslLineBreakpoint)breakpoints[0];
        assertEquals(List.of(file, 3, "Function Calc(Val A, B = 1) Export"),
            List.of(breakpoint.getMarker().getResource(),
                breakpoint.getLineNumber(), breakpoint.getMethodSignature()));
        // A second double-click on the same line removes the breakpoint again.
        ruler.getControl().notifyListeners(SWT.MouseDoubleClick, doubleClick);
        assertEquals(0, BreakpointTests.manager().getBreakpoints(BreakpointTests.MODEL).length);
    }

    @Test
    void rulerMenuOpensThePropertiesOfTheLinesBreakpointOnly() throws CoreException
    {
        BslLineBreakpoint breakpoint = new BslLineBreakpoint(file, 3, null);
        BreakpointTests.manager().addBreakpoint(breakpoint);
        pointAt(2);
        assertFalse(propertiesItem().isEnabled(), "a line without a breakpoint");
        pointAt(3);
        MenuItem item = propertiesItem();
        IAction action = ((ActionContributionItem)item.getData()).getAction();
        // The action's text carries the accelerator after a tab.
        assertEquals(List.of(true, "Breakpoint Properties...\tCtrl+Double Click"),
            List.of(action.isEnabled(), action.getText()));
        // The handler targets the properties dialog, toggles its Enabled check box and presses OK.
        // The breakpoint being disabled afterwards shows that the change reached it.
        BreakpointTests.whenShellOpens(shell -> shell.getData() instanceof PreferenceDialog,
            shell -> BreakpointTests
                .press(BreakpointTests.find(shell, Button.class, b -> b.getText().equals("&Enabled"))),
            IDialogConstants.OK_ID);
        item.notifyListeners(SWT.Selection, new Event());
        assertFalse(breakpoint.isEnabled());
    }

    /** The Breakpoint Properties item of the ruler's context menu, shown. */
    private MenuItem propertiesItem()
    {
        Menu menu = ruler.getControl().getMenu();
        // Hiding and then showing rebuilds the menu, so the item's enabled state follows the line
        // most recently set by pointAt.
        menu.notifyListeners(SWT.Hide, new Event());
        menu.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(menu.getItems()).filter(i -> i.getData() instanceof ActionContributionItem
            && "com._1c.g5.v8.dt.debug.ui.BslBreakpointPropertiesRulerAction"
                .equals(((ActionContributionItem)i.getData()).getId()))
            .findFirst().orElseThrow();
    }
}
