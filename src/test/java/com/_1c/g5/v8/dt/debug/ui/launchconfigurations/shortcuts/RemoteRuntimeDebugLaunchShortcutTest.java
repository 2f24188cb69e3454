/*
 * Drives the "Attach to Debug Server" launch shortcut through the platform's shortcut registry.
 * setUp finds the shortcut by its id and gets the active page; tearDown closes editors without
 * saving and undoes LaunchTests.setUp. offered() asks the contextual enablement expression, as
 * Debug As does, and configurations() lists the saved remote-runtime configurations. shown()
 * flattens a tree's data. The tests cover creating a configuration on the first attach and
 * launching from an editor to a suspended target shown in the Debug view. They also cover the
 * shortcut's validity rules and the dialogs shown when the project or configuration is ambiguous.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations.shortcuts;

import static com._1c.g5.v8.dt.debug.ui.tests.LaunchTests.ATTRIBUTE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;
import com._1c.g5.v8.dt.stubs.platform.ConfigurationNature;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Debug As > Attach to Debug Server, and the launch it makes. */
@SuppressWarnings("restriction")
class RemoteRuntimeDebugLaunchShortcutTest
{
    private LaunchShortcutExtension shortcut;
    private IWorkbenchPage page;

    @BeforeEach
    void setUp() throws Exception
    {
        LaunchTests.setUp();
        // orElseThrow fails the setup if no shortcut with this id is contributed.
        shortcut = DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchShortcuts().stream()
            .filter(s -> s.getId().equals("com._1c.g5.v8.dt.debug.ui.RemoteRuntimeDebugLaunchShortcut"))
            .findFirst().orElseThrow();
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    @AfterEach
    void tearDown() throws Exception
    {
        // false closes editors without saving them.
        page.closeAllEditors(false);
        LaunchTests.tearDown();
    }

    /** Whether Debug As offers the shortcut for the element, as the contextual launch menu asks. */
    private boolean offered(Object element) throws Exception
    {
        List<Object> selection = new ArrayList<>(List.of(element));
        IEvaluationContext context = DebugUIPlugin.createEvaluationContext(selection);
        // Allowing plug-in activation lets the expression reach property testers in bundles that
        // are not yet started.
        context.setAllowPluginActivation(true);
        context.addVariable("selection", selection);
        return shortcut.evalEnablementExpression(context, shortcut.getContextualLaunchEnablementExpression());
    }

    private static ILaunchConfiguration[] configurations() throws Exception
    {
        return DebugPlugin.getDefault().getLaunchManager()
            .getLaunchConfigurations(LaunchTests.type(LaunchTests.REMOTE_RUNTIME));
    }

    /**
     * Depth first, each item's data before its children's, so an element anywhere in the tree is
     * found.
     */
    private static List<Object> shown(TreeItem[] items)
    {
        List<Object> result = new ArrayList<>();
        for (TreeItem item : items)
        {
            result.add(item.getData());
            result.addAll(shown(item.getItems()));
        }
        return result;
    }

    @Test
    void attachesFromTheProjectAndFromAnEditorAndTheTargetShowsSuspended() throws Exception
    {
        IProject demo = LaunchTests.project("Demo", true);
        assertTrue(offered(demo));
        // the first attach creates the configuration; without a debug server URL it opens in the launch dialog
        assertTrue(LaunchTests.closesDialog("Edit Configuration",
            () -> shortcut.launch(new StructuredSelection(demo), "debug")));
        assertEquals(1, configurations().length);
        // The saved configuration is named after the project, uses the default application and
        // names the runtime process factory.
        ILaunchConfigurationWorkingCopy configuration = configurations()[0].getWorkingCopy();
        assertEquals("Demo Attach to Debug Server", configuration.getName());
        assertTrue(configuration.getAttribute(ATTRIBUTE + "ATTR_APPLICATION_USE_DEFAULT", false));
        assertEquals("com._1c.g5.v8.dt.debug.core.RunimeProcessFactory",
            configuration.getAttribute("process_factory_id", ""));
        // Saving a URL makes the next attach launch directly instead of opening the dialog.
        configuration.setAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", "http://localhost:1550/");
        configuration.doSave();

        // The shortcut must also be offered for an editor's input, not only for a selected
        // project.
        IEditorPart editor = IDE.openEditor(page, demo.getFile(LaunchTests.MODULE), "org.eclipse.ui.DefaultTextEditor");
        assertTrue(offered(editor.getEditorInput()));
        shortcut.launch(editor, "debug");
        // Waits for exactly one debug target that has suspended before it is inspected.
        UiTestUtil.waitUntil(() -> DebugPlugin.getDefault().getLaunchManager().getDebugTargets().length == 1
            && DebugPlugin.getDefault().getLaunchManager().getDebugTargets()[0].isSuspended());
        IRuntimeDebugClientTarget target = (IRuntimeDebugClientTarget)DebugPlugin.getDefault().getLaunchManager()
            .getDebugTargets()[0];
        IRuntimeDebugTargetThread thread = target.getThreads()[0];
        IBslStackFrame frame = thread.getTopStackFrame();
        assertEquals(URI.createPlatformResourceURI("Demo/" + LaunchTests.MODULE, true), frame.getSource());
        assertEquals(2, frame.getLineNumber());
        Tree tree = (Tree)((IDebugView)page.showView(IDebugUIConstants.ID_DEBUG_VIEW)).getViewer().getControl();
        // The Debug view fills asynchronously, so the test waits until the target, thread group,
        // thread and frame all show.
        UiTestUtil.waitUntil(() -> shown(tree.getItems())
            .containsAll(List.of(target, thread.getThreadGroup(), thread, frame)));
    }

    @Test
    void launchesOnlyWithADebugServerUrlAndAnApplication() throws Exception
    {
        LaunchTests.project("Demo", true);
        // An instance made from the extension exposes isValid, which the registry proxy does not.
        RemoteRuntimeDebugLaunchShortcut attach = (RemoteRuntimeDebugLaunchShortcut)shortcut
            .getConfigurationElement().createExecutableExtension("class");
        ILaunchConfigurationWorkingCopy configuration = LaunchTests.type(LaunchTests.REMOTE_RUNTIME).newInstance(null,
            "attach");
        configuration.setAttribute(ATTRIBUTE + "ATTR_PROJECT_NAME", "Demo");
        configuration.setAttribute(ATTRIBUTE + "ATTR_APPLICATION_USE_DEFAULT", true);
        // Validity needs a URL and either the default application or an application id equal to
        // the project's infobase.
        assertFalse(attach.isValid(configuration, "debug"), "no URL");
        configuration.setAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", "http://localhost:1550/");
        assertTrue(attach.isValid(configuration, "debug"), "the default application");
        configuration.setAttribute(ATTRIBUTE + "ATTR_APPLICATION_USE_DEFAULT", false);
        assertFalse(attach.isValid(configuration, "debug"), "no application");
        configuration.setAttribute(ATTRIBUTE + "ATTR_APPLICATION_ID", "1c2d3e4f-0000-4000-8000-000000000001");
        assertFalse(attach.isValid(configuration, "debug"), "not the project's application");
        configuration.setAttribute(ATTRIBUTE + "ATTR_APPLICATION_ID", LaunchTests.INFOBASE);
        assertTrue(attach.isValid(configuration, "debug"), "the project's application");
    }

    @Test
    void asksForTheProjectAndTheConfigurationWhenThereAreNoneOrSeveral() throws Exception
    {
        // other tests' configuration projects are closed meanwhile
        List<IProject> open = new ArrayList<>();
        // Every open configuration project is closed so that none is left, then reopened in
        // finally for later steps and tests.
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
        {
            if (project.isOpen() && project.hasNature(ConfigurationNature.ID))
            {
                open.add(project);
                project.close(null);
            }
        }
        try
        {
            assertTrue(LaunchTests.closesDialog(Messages.AbstractLaunchShortcut_Information,
                () -> shortcut.launch(StructuredSelection.EMPTY, "debug")), "no configuration project");
        }
        finally
        {
            for (IProject project : open)
            {
                project.open(null);
            }
        }
        IProject demo = LaunchTests.project("Demo", true);
        LaunchTests.project("Other", true);
        // With two configuration projects and an empty selection, the shortcut asks for the
        // project.
        assertTrue(LaunchTests.closesDialog(Messages.AbstractLaunchShortcut_Project_selection,
            () -> shortcut.launch(StructuredSelection.EMPTY, "debug")), "two configuration projects");
        // Two saved configurations of the same project make the shortcut ask which one to launch.
        for (String name : List.of("first", "second"))
        {
            ILaunchConfigurationWorkingCopy configuration = LaunchTests.type(LaunchTests.REMOTE_RUNTIME)
                .newInstance(null, name);
            configuration.setAttribute(ATTRIBUTE + "ATTR_PROJECT_NAME", "Demo");
            configuration.doSave();
        }
        assertTrue(LaunchTests.closesDialog(
            Messages.RemoteRuntimeDebugLaunchShortcut_Select_launched_1C_Enterprise_session_debug_configuration,
            () -> shortcut.launch(new StructuredSelection(demo), "debug")), "two configurations of the project");
        // The dialog is closed without a choice, so nothing is launched.
        assertEquals(0, DebugPlugin.getDefault().getLaunchManager().getLaunches().length, "none chosen, none launched");
    }
}
