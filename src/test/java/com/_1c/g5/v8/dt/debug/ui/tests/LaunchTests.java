package com._1c.g5.v8.dt.debug.ui.tests;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.stubs.platform.ConfigurationNature;
import com._1c.g5.v8.dt.stubs.platform.InfobaseAssociationManager;
import com._1c.g5.v8.dt.stubs.platform.InfobaseManager;
import com._1c.g5.v8.dt.stubs.runtime.RuntimeTarget;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.IInternalDebugUIConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The input of the launching tests: configuration projects with a module and an infobase association, the
 * infobase list, a session description of the stand-in runtime, and the launches made from them.
 */
@SuppressWarnings("restriction")
public final class LaunchTests
{
    /**
     * Launch configuration type ids; tearDown deletes every configuration of this type and of
     * LOCAL_CLIENT.
     */
    public static final String REMOTE_RUNTIME = "com._1c.g5.v8.dt.debug.core.RemoteRuntime";
    public static final String LOCAL_CLIENT = "com._1c.g5.v8.dt.stubs.runtime.LocalRuntimeClient";
    /**
     * A prefix only: attach appends the attribute names ATTR_PROJECT_NAME and
     * ATTR_DEBUG_SERVER_URL to it.
     */
    public static final String ATTRIBUTE = "com._1c.g5.v8.dt.debug.core.";
    /**
     * Written both as the project's association and as the ID of the [Demo] entry in setUp's
     * infobase list, so a configuration project maps to that entry.
     */
    public static final String INFOBASE = "0b1c5e2a-1f5e-4a8c-9b1d-3c4e5f6a7b8c";
    /**
     * Project-relative; the session descriptions prefix it with "Demo/", so their frames name this
     * module in the project attach creates.
     */
    public static final String MODULE = "src/CommonModules/Util/Module.bsl";
    /** One session with one thread stopping twice in the module of the project "Demo". */
    public static final String SESSIONS = "{\"sessions\": [{\"name\": \"Thin client\", \"threads\": [{\"name\": \"Main\","
        + " \"stops\": [{\"frames\": [{\"module\": \"Demo/" + MODULE + "\", \"line\": 2, \"name\": \"CommonModule.Util"
        + ".Module.Calc\", \"locals\": {\"A\": 1}}]}, {\"frames\": [{\"module\": \"Demo/" + MODULE + "\", \"line\": 3,"
        + " \"locals\": {\"A\": 2}}]}]}]}]}";

    /**
     * Every project made by project(), in creation order; static, so tearDown must run after each
     * test to delete and clear them.
     */
    private static final List<IProject> PROJECTS = new ArrayList<>();

    private LaunchTests()
    {
    }

    /** An open project with the module; with the configuration nature and the infobase association if asked. */
    public static IProject project(String name, boolean configuration) throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // IProject.create fails if the project exists, so a "Demo" left over from a test without
        // tearDown breaks the next attach.
        project.create(null);
        project.open(null);
        // Registered before the remaining steps so that tearDown deletes it even if one of them
        // throws.
        PROJECTS.add(project);
        if (configuration)
        {
            IProjectDescription description = project.getDescription();
            description.setNatureIds(new String[] { ConfigurationNature.ID });
            project.setDescription(description, null);
            // Only meaningful after setUp, whose infobase list carries an entry with this ID.
            new ProjectScope(project).getNode(InfobaseAssociationManager.NODE).put(InfobaseAssociationManager.KEY,
                INFOBASE);
        }
        // For "src/CommonModules/Util" this creates src, src/CommonModules and
        // src/CommonModules/Util in turn; a folder needs its parent to exist first.
        IPath folder = IPath.fromPortableString(MODULE).removeLastSegments(1);
        for (int i = 1; i <= folder.segmentCount(); i++)
        {
            project.getFolder(folder.uptoSegment(i)).create(true, true, null);
        }
        IFile module = project.getFile(MODULE);
        module.create(new ByteArrayInputStream("Function Calc(A)\n\tA = A + 1;\n\tReturn A;\nEndFunction\n"
            .getBytes(StandardCharsets.UTF_8)), true, null);
        return project;
    }

    /**
     * Names the infobase list (the designable "Demo" of the projects' association and a web infobase) and the
     * session description, and keeps the debug perspective from asking to switch.
     */
    public static void setUp() throws Exception
    {
        Path ibases = Files.createTempFile("ibases", ".v8i");
        // [Demo] carries INFOBASE; [Web] is a second entry with a ws connection.
        Files.writeString(ibases, "[Demo]\nConnect=File=\"demo\";\nID=" + INFOBASE
            + "\n[Web]\nConnect=ws=\"http://host/demo\";\nID=1c2d3e4f-0000-4000-8000-000000000001\n");
        System.setProperty(InfobaseManager.LIST_PROPERTY, ibases.toString());
        Path sessions = Files.createTempFile("sessions", ".json");
        Files.writeString(sessions, SESSIONS);
        System.setProperty(RuntimeTarget.DESCRIPTION_PROPERTY, sessions.toString());
        // NEVER on both keeps a switch-perspective question from opening a dialog on launch or on
        // suspend and blocking the UI thread.
        DebugUIPlugin.getDefault().getPreferenceStore().setValue(IInternalDebugUIConstants.PREF_SWITCH_TO_PERSPECTIVE,
            MessageDialogWithToggle.NEVER);
        DebugUIPlugin.getDefault().getPreferenceStore().setValue(
            IInternalDebugUIConstants.PREF_SWITCH_PERSPECTIVE_ON_SUSPEND, MessageDialogWithToggle.NEVER);
    }

    /** Terminates and removes the launches, deletes the configurations and the projects made. */
    public static void tearDown() throws Exception
    {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        // Every launch is terminated before all are removed, so no target keeps running once its
        // launch is gone.
        for (ILaunch launch : manager.getLaunches())
        {
            launch.terminate();
        }
        manager.removeLaunches(manager.getLaunches());
        for (String type : List.of(REMOTE_RUNTIME, LOCAL_CLIENT))
        {
            for (ILaunchConfiguration configuration : manager.getLaunchConfigurations(type(type)))
            {
                configuration.delete();
            }
        }
        // The argument true deletes the project's content along with it.
        for (IProject project : PROJECTS)
        {
            project.delete(true, null);
        }
        PROJECTS.clear();
        // Cleared so that the next test reads only the paths its own setUp and attach set.
        System.clearProperty(InfobaseManager.LIST_PROPERTY);
        System.clearProperty(RuntimeTarget.DESCRIPTION_PROPERTY);
    }

    /**
     * Attaches to the sessions of the description (JSON) in the project "Demo" made here, and waits until the
     * target suspends.
     */
    public static IRuntimeDebugClientTarget attach(String description) throws Exception
    {
        // Replaces the description path set by setUp. It must be set before the launch so that the
        // runtime reads this description.
        Path sessions = Files.createTempFile("sessions", ".json");
        Files.writeString(sessions, description);
        System.setProperty(RuntimeTarget.DESCRIPTION_PROPERTY, sessions.toString());
        // Creates "Demo" itself, so a caller must not make a project of that name before calling
        // attach.
        project("Demo", true);
        ILaunchConfigurationWorkingCopy configuration = type(REMOTE_RUNTIME).newInstance(null, "Demo");
        configuration.setAttribute(ATTRIBUTE + "ATTR_PROJECT_NAME", "Demo");
        configuration.setAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", "http://localhost:1550/");
        IDebugTarget target = configuration.launch(ILaunchManager.DEBUG_MODE, null).getDebugTarget();
        // Must run on the UI thread; waits up to 10 s for the first stop of the description.
        UiTestUtil.waitUntil(target::isSuspended);
        // Holds only because REMOTE_RUNTIME launches yield this kind of target.
        return (IRuntimeDebugClientTarget)target;
    }

    public static ILaunchConfigurationType type(String id)
    {
        return DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(id);
    }

    /** Creates the class of a registered extension: the element of the point with that attribute value. */
    public static Object extension(String point, String attribute, String value) throws Exception
    {
        // The first element whose attribute matches wins. A new instance is made on each call.
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
        {
            if (value.equals(element.getAttribute(attribute)))
            {
                return element.createExecutableExtension("class");
            }
        }
        throw new AssertionError("no extension of " + point + " with " + attribute + "=" + value);
    }

    /** The controls of a kind under a composite, in their order. */
    public static <T extends Control> List<T> find(Composite parent, Class<T> kind)
    {
        // Depth-first: a matching composite comes before its descendants.
        List<T> result = new ArrayList<>();
        for (Control child : parent.getChildren())
        {
            if (kind.isInstance(child))
            {
                result.add(kind.cast(child));
            }
            if (child instanceof Composite)
            {
                result.addAll(find((Composite)child, kind));
            }
        }
        return result;
    }

    /**
     * Runs the action, closing the dialog of that title it opens; returns whether one opened. A dialog of another
     * title still open after 10 s is closed too, so that the test fails rather than waits.
     */
    public static boolean closesDialog(String title, Runnable action)
    {
        // Null off the UI thread, so this must be called on it.
        Display display = Display.getCurrent();
        // Arrays let the lambda update state and reschedule itself through poll[0].
        boolean[] opened = { false };
        int[] polls = { 0 };
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            // The timer fires inside the event loop the opened dialog runs, while action.run() is
            // still blocked.
            for (Shell shell : display.getShells())
            {
                if (shell.isVisible() && title.equals(shell.getText()))
                {
                    opened[0] = true;
                    shell.close();
                    return;
                }
            }
            // 200 polls of 50 ms is 10 s. The check fires once and closes only a shell with a
            // parent, never the workbench window.
            if (++polls[0] == 200 && display.getActiveShell() != null && display.getActiveShell().getParent() != null)
            {
                display.getActiveShell().close();
            }
            // Not rescheduled once the titled dialog is closed.
            display.timerExec(50, poll[0]);
        };
        display.timerExec(50, poll[0]);
        try
        {
            action.run();
        }
        finally
        {
            // -1 cancels the pending poll, e.g. when no dialog opened, so it does not outlive the
            // action.
            display.timerExec(-1, poll[0]);
        }
        return opened[0];
    }
}
