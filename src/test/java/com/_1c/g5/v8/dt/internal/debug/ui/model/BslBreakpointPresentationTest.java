/*
 * Checks the labels, images and editor inputs that the BSL debug model presentation gives for
 * line, run-to-line and exception breakpoints. Some checks call a presentation from DebugUITools
 * directly; others go through the Breakpoints view and its Go to File action. The module file is
 * fetched once for all tests and kept in a static field. tearDown removes all breakpoints after
 * each test. One test gives projects the configuration nature and deletes a second project in
 * finally.
 */
package com._1c.g5.v8.dt.internal.debug.ui.model;

import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.MODEL;
import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.factory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.BslTestModules;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.stubs.breakpoints.BslLineBreakpoint;
import com._1c.g5.v8.dt.stubs.breakpoints.BslRunToLineBreakpoint;
import com._1c.g5.v8.dt.stubs.platform.ConfigurationNature;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Labels and images of BSL breakpoints, from the registered model presentation. */
class BslBreakpointPresentationTest
{
    /**
     * Set once in setUp and shared by every test.
     */
    private static IFile module;

    @BeforeAll
    static void setUp() throws CoreException
    {
        module = BreakpointTests.moduleFile();
    }

    @AfterEach
    void tearDown() throws CoreException
    {
        BreakpointTests.removeBreakpoints();
    }

    @Test
    void breakpointsViewShowsExceptionBreakpointsByMessage() throws Exception
    {
        // One breakpoint has a message and one has none; each gets its own label.
        BreakpointTests.manager().addBreakpoints(new IBslExceptionBreakpoint[] {
                factory().createExceptionBreakpoint("Boom"), factory().createExceptionBreakpoint() });
        Tree tree = (Tree)BreakpointTests.showBreakpointsView().getViewer().getControl();
        // Comparing as a Set ignores row order; the wait covers the view filling asynchronously.
        UiTestUtil.waitUntil(() -> Arrays.stream(tree.getItems()).map(TreeItem::getText).collect(Collectors.toSet())
            .equals(Set.of("Exception: Boom", "All exceptions")));
    }

    @Test
    void lineLabelsGiveTheLineAndTheMethodSignatureIfAny() throws CoreException
    {
        IDebugModelPresentation presentation = DebugUITools.newDebugModelPresentation(MODEL);
        // The label is the module path, the line in brackets and, after a dash, the method
        // signature.
        assertEquals("CommonModule.Util.Module [line: 2] - Proc()",
            presentation.getText(new BslLineBreakpoint(module, 2, "Proc()")));
        // With a null signature, the dash and the signature are left out.
        assertEquals("CommonModule.Util.Module [line: 4]",
            presentation.getText(new BslLineBreakpoint(module, 4, null)));
        // A run-to-line breakpoint gets the same label form, without a signature.
        assertEquals("CommonModule.Util.Module [line: 3]", presentation.getText(new BslRunToLineBreakpoint(module, 3)));
    }

    @Test
    void lineLabelsStartWithTheProjectWhenThereAreSeveralConfigurations() throws CoreException
    {
        // The second project holds a module at the same relative path, so the label needs the
        // project to tell the modules apart.
        IFile other = BslTestModules.createFile("other", "src/CommonModules/Util/Module.bsl", "");
        // With two projects carrying the configuration nature, the label gains the project name,
        // here "breakpoints", as a prefix.
        setConfigurationNature(module.getProject(), true);
        setConfigurationNature(other.getProject(), true);
        try
        {
            assertEquals("breakpoints.CommonModule.Util.Module [line: 2]",
                DebugUITools.newDebugModelPresentation(MODEL).getText(new BslLineBreakpoint(module, 2, null)));
        }
        finally
        {
            // Clearing sets the module's project to no natures at all, and the second project is
            // deleted, so later tests see one configuration-free project.
            setConfigurationNature(module.getProject(), false);
            other.getProject().delete(true, null);
        }
    }

    @Test
    void goToFileOpensTheModuleOfALineBreakpointAtItsLine() throws Exception
    {
        BslLineBreakpoint breakpoint = new BslLineBreakpoint(module, 2, null);
        BreakpointTests.manager().addBreakpoint(breakpoint);
        AbstractDebugView view = BreakpointTests.showBreakpointsView();
        // The selection is retried until the asynchronously filled view accepts it.
        UiTestUtil.waitUntil(() -> {
            view.getViewer().setSelection(new StructuredSelection(breakpoint));
            return !view.getViewer().getSelection().isEmpty();
        });
        view.getAction("GotoMarker").run();
        IEditorPart editor = view.getSite().getPage().getActiveEditor();
        // The values are captured before the editor and view close. The assertion runs after
        // cleanup, so a failure leaves nothing open.
        List<Object> opened = List.of(editor.getSite().getId(), editor.getEditorInput().getAdapter(IFile.class),
            ((ITextSelection)editor.getSite().getSelectionProvider().getSelection()).getStartLine());
        view.getSite().getPage().closeEditor(editor, false);
        view.getSite().getPage().hideView(view);
        assertEquals(List.of(BslXtextEditor.ID, module, 1), opened);
        // a module of the configuration opens as its file
        IFile configurationModule = BslTestModules.createFile("breakpoints",
            "src/Configuration/ManagedApplicationModule.bsl", "");
        // A module under src/Configuration still opens as a plain FileEditorInput on its file.
        assertEquals(new FileEditorInput(configurationModule), DebugUITools.newDebugModelPresentation(MODEL)
            .getEditorInput(new BslLineBreakpoint(configurationModule, 1, null)));
    }

    private static void setConfigurationNature(IProject project, boolean set) throws CoreException
    {
        IProjectDescription description = project.getDescription();
        // setNatureIds replaces all natures: either just the configuration nature or none.
        description.setNatureIds(set ? new String[] { ConfigurationNature.ID } : new String[0]);
        project.setDescription(description, null);
    }

    @Test
    void imagesShowEnabledDisabledAndConditionalBreakpoints() throws CoreException
    {
        IDebugModelPresentation presentation = DebugUITools.newDebugModelPresentation(MODEL);
        BslLineBreakpoint line = new BslLineBreakpoint(module, 2, null);
        // An enabled breakpoint without a condition uses the platform's standard breakpoint image.
        assertSame(DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_BREAKPOINT), presentation.getImage(line));
        line.setConditionEnabled(true);
        Image conditional = presentation.getImage(line);
        line.setEnabled(false);
        Image disabledConditional = presentation.getImage(line);
        line.setConditionEnabled(false);
        Image disabled = presentation.getImage(line);
        assertSame(DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_BREAKPOINT_DISABLED), disabled);
        // A fresh plain breakpoint, conditional, disabled-conditional and disabled must give four
        // distinct images. This shows the condition adds an overlay in both enabled states.
        assertEquals(4, Stream.of(presentation.getImage(new BslLineBreakpoint(module, 3, null)), conditional,
            disabledConditional, disabled).distinct().count(), "the condition overlays");

        IBslExceptionBreakpoint exception = factory().createExceptionBreakpoint();
        // Exception breakpoints use the plug-in's own images instead of the platform's.
        assertSame(DebugUiPlugin.getImage(DebugUiPlugin.BREAKPOINT_EXC), presentation.getImage(exception));
        exception.setEnabled(false);
        assertSame(DebugUiPlugin.getImage(DebugUiPlugin.BREAKPOINT_EXC_DISABLED), presentation.getImage(exception));
    }
}
