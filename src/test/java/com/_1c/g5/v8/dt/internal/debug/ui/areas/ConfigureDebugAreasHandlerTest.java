/*
 * Tests the Configure Debug Areas command against real launches in the "Areas" project. launch
 * creates and saves a configuration of the given type and starts it in debug mode. execute runs
 * the command with the Debug view as the active part and the target as the selection, both
 * supplied in a context snapshot. A remote runtime target gets two areas, a local client target is
 * refused, and the area checked in the dialog becomes active. tearDown terminates every launch and
 * waits for background jobs before the launch setup is torn down.
 */
package com._1c.g5.v8.dt.internal.debug.ui.areas;

import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.debug.model.area.AreaFactory;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaInfo;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Configure Debug Areas on a remote runtime target selected in the Debug view. */
class ConfigureDebugAreasHandlerTest
{
    /**
     * The same id is deserialized into the command run by execute.
     */
    private static final String COMMAND = "com._1c.g5.v8.dt.debug.ui.commands.configureDebugAreas";

    @BeforeEach
    void setUp() throws Exception
    {
        LaunchTests.setUp();
        LaunchTests.project("Areas", true);
    }

    @AfterEach
    void tearDown() throws Exception
    {
        // the Debug view labels the terminated launches before their configurations go
        for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches())
        {
            launch.terminate();
        }
        // With a null family, find returns all jobs. Waiting until each one is sleeping keeps jobs
        // from running while tearDown removes their configurations.
        UiTestUtil.waitUntil(
            () -> Arrays.stream(Job.getJobManager().find(null)).allMatch(job -> job.getState() == Job.SLEEPING));
        LaunchTests.tearDown();
    }

    @Test
    void theAreaCheckedInTheDialogBecomesTheActiveAreaOfARemoteRuntimeTarget() throws Exception
    {
        IDebugTarget remote = launch(LaunchTests.REMOTE_RUNTIME);
        IDebugTargetsConfigure areas = (IDebugTargetsConfigure)remote;
        // Two areas with nothing active yet. The dialog should list them as two rows.
        areas.setDebugAreas(List.of(area("First"), area("Second")));
        IDebugTarget local = launch(LaunchTests.LOCAL_CLIENT);
        // The handler is not enabled for a local client's target, so executing the command throws.
        assertThrows(NotEnabledException.class, () -> execute(local), "a local client's target");
        // The shell matches only once the table has both rows, so the handler never works on a
        // half-filled list.
        BreakpointTests.whenShellOpens(shell -> "Debug Areas".equals(shell.getText())
            && find(shell, Table.class, t -> true).getItemCount() == 2, shell -> {
                Table table = find(shell, Table.class, t -> true);
                // setChecked fires no event by itself. This Selection event with the item and a
                // CHECK detail tells the dialog's listeners that row 1 was checked.
                Event check = new Event();
                check.item = table.getItem(1);
                check.detail = SWT.CHECK;
                table.getItem(1).setChecked(true);
                table.notifyListeners(SWT.Selection, check);
            }, IDialogConstants.OK_ID);
        execute(remote);
        // After OK, the checked row's name is the target's active area.
        assertEquals("Second", areas.getDebugAreaName());
    }

    private static IDebugTarget launch(String type) throws Exception
    {
        // The configuration is named after the text following the type id's last dot; for example,
        // "x.y.Z" gives "Z". The project and debug server URL are set before saving.
        ILaunchConfigurationWorkingCopy configuration = LaunchTests.type(type).newInstance(null,
            type.substring(type.lastIndexOf('.') + 1));
        configuration.setAttribute(LaunchTests.ATTRIBUTE + "ATTR_PROJECT_NAME", "Areas");
        configuration.setAttribute(LaunchTests.ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", "http://localhost:1550/");
        // Saving before launching runs a stored configuration in debug mode. The launch's target
        // is returned.
        return configuration.doSave().launch("debug", null).getDebugTarget();
    }

    /** Runs the command on the target selected in the Debug view. */
    private static void execute(IDebugTarget target) throws Exception
    {
        IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
        // The snapshot holds the current state, and the two variables override the active part and
        // selection. The handler's enablement therefore sees the Debug view and this target
        // without the real selection changing.
        IEvaluationContext context = handlers.createContextSnapshot(false);
        context.addVariable(ISources.ACTIVE_PART_ID_NAME, IDebugUIConstants.ID_DEBUG_VIEW);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(target));
        handlers.executeCommandInContext(
            PlatformUI.getWorkbench().getService(ICommandService.class).deserialize(COMMAND), null, context);
    }

    private static DebugAreaInfo area(String name)
    {
        // Creates an area through the model's factory and names it.
        DebugAreaInfo area = AreaFactory.eINSTANCE.createDebugAreaInfo();
        area.setName(name);
        return area;
    }
}
