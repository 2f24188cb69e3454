/*
 * Lets the user pick the debug area of a selected remote runtime target through a dialog and
 * applies the choice to that target. setEnabled and execute both go through getTarget, so the
 * command is enabled, and runs, only for exactly one selected, non-terminated target of the remote
 * runtime launch type that adapts to IDebugTargetsConfigure. execute finds the workspace project
 * named in the launch configuration and passes its configuration's common attributes to
 * DebugAreaConfigureDialog; when there is no such V8 project, it passes an empty list. After OK,
 * the chosen area's name, or null, is set on the adapter, and failures are logged rather than
 * thrown.
 */
package com._1c.g5.v8.dt.internal.debug.ui.areas;

import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.metadata.mdclass.CommonAttribute;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Opens the debug areas of the remote runtime target selected in the Debug view and makes the area checked
 * there the active one.
 */
public class ConfigureDebugAreasHandler
    extends AbstractHandler
{
    /**
     * getTarget accepts a target only when its launch configuration type has this identifier.
     */
    private static final String REMOTE_RUNTIME = "com._1c.g5.v8.dt.debug.core.RemoteRuntime"; //$NON-NLS-1$

    /**
     * Guice fills the injected fields after construction, so they are null in a handler that was
     * not created through an injector.
     */
    @Inject
    private IV8ProjectManager v8ProjectManager;

    @Inject
    private IConfigurationProvider configurationProvider;

    @Inject
    private IResourceServiceProvider resourceServiceProvider;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IRuntimeDebugClientTarget target = getTarget(HandlerUtil.getCurrentSelection(event));
        if (target == null)
        {
            return null;
        }
        // Cannot be null here, since getTarget returned this element only after the same
        // adaptation succeeded.
        IDebugTargetsConfigure areaConfigure = Adapters.adapt(target, IDebugTargetsConfigure.class);
        IProject project = null;
        try
        {
            // If the attribute is missing, the null default leaves the project null, and the
            // dialog still opens with no common attributes.
            String projectName = target.getLaunch().getLaunchConfiguration()
                .getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", (String)null); //$NON-NLS-1$
            project = projectName == null ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        }
        catch (CoreException e)
        {
            // The error is only logged, so the dialog still opens with no project and no
            // attributes.
            DebugUiPlugin.log(e);
        }
        // A workspace project that the manager does not know as a V8 project gives a null
        // v8Project and an empty attribute list.
        IV8Project v8Project = project == null ? null : v8ProjectManager.getProject(project);
        List<CommonAttribute> attributes = v8Project == null ? Collections.emptyList()
            : configurationProvider.getConfiguration(project).getCommonAttributes();
        // The checked HandlerUtil calls throw ExecutionException when there is no active shell or
        // window, so the dialog is not opened.
        DebugAreaConfigureDialog dialog = new DebugAreaConfigureDialog(HandlerUtil.getActiveShellChecked(event),
            HandlerUtil.getActiveWorkbenchWindowChecked(event).getWorkbench(), areaConfigure, attributes,
            resourceServiceProvider, v8Project);
        if (dialog.open() == Window.OK)
        {
            try
            {
                // A null dialog result clears the area name instead of keeping the previous one.
                areaConfigure.setDebugAreaName(dialog.getResult() == null ? null : dialog.getResult().getName());
            }
            catch (DebugException e)
            {
                DebugUiPlugin.log(e);
            }
        }
        return null;
    }

    @Override
    public void setEnabled(Object evaluationContext)
    {
        // Enablement is recomputed from the evaluation context's current selection each time the
        // workbench asks.
        setBaseEnabled(getTarget(HandlerUtil.getVariable(evaluationContext, ISources.ACTIVE_CURRENT_SELECTION_NAME)) != null);
    }

    /**
     * The one selected element if it is a running target of a remote runtime launch that configures debug areas,
     * else null.
     */
    private static IRuntimeDebugClientTarget getTarget(Object selection)
    {
        // Empty, multiple or non-structured selections all give a null element and so a null
        // target.
        Object element = selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() == 1
            ? ((IStructuredSelection)selection).getFirstElement() : null;
        if (!(element instanceof IRuntimeDebugClientTarget) || ((IRuntimeDebugClientTarget)element).isTerminated()
            || Adapters.adapt(element, IDebugTargetsConfigure.class) == null)
        {
            return null;
        }
        ILaunchConfiguration configuration = ((IRuntimeDebugClientTarget)element).getLaunch().getLaunchConfiguration();
        try
        {
            // A target whose launch has no configuration is rejected, as is one of any other
            // launch type.
            return configuration != null && REMOTE_RUNTIME.equals(configuration.getType().getIdentifier())
                ? (IRuntimeDebugClientTarget)element : null;
        }
        catch (CoreException e)
        {
            DebugUiPlugin.log(e);
            return null;
        }
    }
}
