package com._1c.g5.v8.dt.debug.ui.launchconfigurations.shortcuts;

import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.debug.core.launchconfigurations.DebugServerLocation;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.platform.services.core.runtimes.IProcessEncodingProvider;
import com._1c.g5.v8.dt.platform.services.core.runtimes.environments.IResolvableRuntimeInstallationManager;
import com._1c.g5.v8.dt.platform.services.ui.SelectionContextObject;
import com._1c.g5.v8.dt.platform.services.ui.SelectionContextProject;
import com._1c.g5.v8.dt.platform.version.IRuntimeVersionSupport;
import com.e1c.g5.dt.applications.IApplication;
import com.e1c.g5.dt.applications.IApplicationManager;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut2;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The base class that implements {@link ILaunchShortcut2} interface for the
 * 1C project.
 */
public abstract class AbstractLaunchShortcut
    implements ILaunchShortcut2
{

    /**
     * The constant used to indicate that no launch configurations are found for a given project.
     */
    private static final ILaunchConfiguration[] NOT_FOUND = new ILaunchConfiguration[0];

    /**
     * Injected by Guice, so these fields are null until the shortcut instance has been through an
     * injector; every method that reads them relies on that.
     */
    @Inject
    protected IProcessEncodingProvider processEncodingProvider;

    @Inject
    protected IV8ProjectManager v8projectManager;

    @Inject
    protected IResolvableRuntimeInstallationManager resolvableRuntimeInstallationManager;

    @Inject
    protected IRuntimeVersionSupport runtimeVersionSupport;

    @Inject
    protected IApplicationManager applicationManager;

    @Override
    public void launch(ISelection selection, String mode)
    {
        // The selection's project wins; only when it yields none does the shortcut fall back to
        // the workspace-wide lookup, which may prompt the user or show an info dialog.
        IProject project = getLaunchableResource(selection);

        if (project == null)
        {
            project = getLaunchableResource();
        }

        if (project != null)
        {
            // The application comes from adapting the first selected element, so a selection whose
            // first element is not an application passes null and keeps the configured
            // application.
            launch(project, getApplication(selection), SelectionContextObject.getContextObject(selection), mode);
        }
    }

    @Override
    public void launch(IEditorPart editor, String mode)
    {
        IProject project = getLaunchableResource(editor);

        if (project == null)
        {
            project = getLaunchableResource();
        }

        if (project != null)
        {
            // Editors carry no application, so null is passed and the configuration's own
            // application setting is kept.
            launch(project, null, SelectionContextObject.getContextObject(editor), mode);
        }
    }

    @Override
    public ILaunchConfiguration[] getLaunchConfigurations(ISelection selection)
    {
        IProject project = getLaunchableResource(selection);

        if (project != null)
        {
            // Lookup for the launch menu passes forLaunch false; unlike launch, there is no
            // fallback to the workspace project list here, and null is returned when the selection
            // has no project.
            return getLaunchConfigurations(project, SelectionContextObject.getContextApplication(selection),
                SelectionContextObject.getContextObject(selection), false);
        }

        return null;
    }

    @Override
    public ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editor)
    {
        IProject project = getLaunchableResource(editor);

        if (project != null)
        {
            return getLaunchConfigurations(project, null, SelectionContextObject.getContextObject(editor), false);
        }

        return null;
    }

    @Override
    public IProject getLaunchableResource(ISelection selection)
    {
        return SelectionContextProject.getContextProject(selection);
    }

    @Override
    public IProject getLaunchableResource(IEditorPart editorpart)
    {
        return SelectionContextProject.getContextProject(editorpart);
    }

    /**
     * Prepares launch configuration and launches it with predefined or selected mode.
     *
     * @param project the project to launch
     * @param application the application
     * @param object the selected object, or <code>null</code> if nothing is selected
     * @param mode the mode to launch the application
     */
    protected void launch(IProject project, IApplication application, EObject object, String mode)
    {
        // Any mode other than run or debug is silently ignored.
        if (ILaunchManager.RUN_MODE.equals(mode) || ILaunchManager.DEBUG_MODE.equals(mode))
        {
            try
            {
                ILaunchConfiguration configuration = getLaunchConfiguration(project, application, object, mode);
                if (configuration != null)
                {
                    // A brand-new configuration is saved so it appears in the launch dialog later;
                    // an existing one gets a working copy that is launched without saving, so the
                    // chosen application is applied for this launch only.
                    if (configuration.isWorkingCopy() && shouldSave(configuration, mode))
                    {
                        configuration = prepareConfiguration(configuration, application).doSave();
                    }
                    else
                    {
                        configuration = prepareConfiguration(configuration, application);
                    }
                    if (isValid(configuration, mode))
                    {
                        DebugUITools.launch(configuration, mode);
                    }
                    else
                    {
                        // An incomplete configuration is opened in the launch dialog for the user
                        // to finish instead of launching and failing.
                        ILaunchGroup group = DebugUITools.getLaunchGroup(configuration, mode);
                        DebugUITools.openLaunchConfigurationDialog(DebugUiPlugin.getShell(), configuration,
                            group.getIdentifier(), null);
                    }
                }
            }
            catch (CoreException e)
            {
                DebugUiPlugin.log(e);
            }
        }
    }

    /**
     * Returns the project to launch, or <code>null</code>. If there are multiple
     * progects, prompts the user to choose one project.
     *
     * @return the project to launch, <code>null</code> if none
     */
    protected IProject getLaunchableResource()
    {
        Collection<IProject> projects = getConfigurationProjects();
        if (projects.size() == 1)
        {
            return projects.iterator().next();
        }
        else if (projects.size() > 1)
        {
            ILabelProvider labelProvider = new WorkbenchLabelProvider();
            ElementListSelectionDialog dialog = new ElementListSelectionDialog(DebugUiPlugin.getShell(), labelProvider);
            dialog.setElements(projects.toArray(new IProject[projects.size()]));
            dialog.setMultipleSelection(false);
            dialog.setTitle(Messages.AbstractLaunchShortcut_Project_selection);
            dialog.setMessage(Messages.AbstractLaunchShortcut_Choose_project_to_launch);
            int result = dialog.open();
            // The label provider is created here, so it is disposed here once the modal dialog has
            // closed.
            labelProvider.dispose();
            if (result == Window.OK)
            {
                // OK with nothing chosen still yields null, same as cancel.
                if (dialog.getResult() != null && dialog.getResult().length > 0)
                {
                    return (IProject)dialog.getResult()[0];
                }
            }
        }
        else
        {
            showNoProjectsInfo();
        }
        return null;
    }

    /**
     * Get a launch configuration to launch.
     *
     * @param project the project
     * @param application the application
     * @param object the the selected object, or <code>null</code> if nothing is selected
     * @param mode the launch mode
     * @return The launch configuration to use, or <code>null</code>
     * @throws CoreException if the launch configurations cannot be obtained or created
     */
    protected ILaunchConfiguration getLaunchConfiguration(IProject project, IApplication application, EObject object,
        String mode) throws CoreException
    {
        ILaunchConfiguration[] configurations = getLaunchConfigurations(project, application, object, true);
        // One match is used directly, several ask the user, none creates a new unsaved working
        // copy; a cancelled choice returns null and nothing is launched.
        if (configurations.length == 1)
        {
            return configurations[0];
        }
        else if (configurations.length > 1)
        {
            ILabelProvider labelProvider = DebugUITools.newDebugModelPresentation();
            ElementListSelectionDialog dialog = new ElementListSelectionDialog(DebugUiPlugin.getShell(), labelProvider);
            dialog.setElements(configurations);
            dialog.setTitle(getLaunchConfigurationSelectionTitle());
            dialog.setMessage(Messages.AbstractLaunchShortcut_Select_existing);
            dialog.setMultipleSelection(false);
            int result = dialog.open();
            labelProvider.dispose();
            if (result == Window.OK)
            {
                return (ILaunchConfiguration)dialog.getFirstResult();
            }
        }
        else
        {
            return createLaunchConfiguration(project, object, mode);
        }
        return null;
    }

    /**
     * Shows that there are no projects to launch.
     */
    protected void showNoProjectsInfo()
    {
        MessageDialog.openInformation(DebugUiPlugin.getShell(), Messages.AbstractLaunchShortcut_Information,
            Messages.AbstractLaunchShortcut_Create_at_least_one_project);
    }

    /**
     * Prepares launch configuration.
     *
     * @param configuration the launch configuration to prepare
     * @param application the application to set, or <code>null</code> to keep the configured one
     * @return the working copy of the launch configuration
     * @throws CoreException if the working copy cannot be obtained
     */
    protected ILaunchConfigurationWorkingCopy prepareConfiguration(ILaunchConfiguration configuration,
        IApplication application) throws CoreException
    {
        ILaunchConfigurationWorkingCopy workingCopy = getWorkingCopy(configuration);
        if (application != null)
        {
            // Setting an explicit application also turns off the default-application flag,
            // otherwise isApplicationValid would accept the configuration without checking the id.
            workingCopy.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_APPLICATION_ID", application.getId());
            workingCopy.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_APPLICATION_USE_DEFAULT", false);
        }
        return workingCopy;
    }

    protected boolean isValid(ILaunchConfiguration configuration, String mode) throws CoreException
    {
        // A configuration is launchable only with a non-empty project name and a usable
        // application.
        boolean isProjectValid = !Strings.isNullOrEmpty(
            configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", (String)null));
        if (isProjectValid && isApplicationValid(configuration, mode))
        {
            return true;
        }
        return false;
    }

    protected boolean isApplicationValid(ILaunchConfiguration configuration, String mode) throws CoreException
    {
        boolean applicationUseDefault =
            configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_APPLICATION_USE_DEFAULT", false);
        // With the default-application flag set the application is not looked up here at all.
        if (applicationUseDefault)
        {
            return true;
        }

        String applicationId =
            configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_APPLICATION_ID", (String)null);
        if (!Strings.isNullOrEmpty(applicationId))
        {
            String projectName =
                configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", (String)null);
            if (!Strings.isNullOrEmpty(projectName))
            {
                // The workspace root returns a handle even for a project that does not exist, so
                // the real check is whether the application manager finds the id within it.
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                if (project != null)
                {
                    return applicationManager.getApplication(project, applicationId).isPresent();
                }
            }
        }

        return false;
    }

    /**
     * Always true here; subclasses may return false to launch a new configuration without
     * persisting it.
     */
    protected boolean shouldSave(ILaunchConfiguration configuration, String mode) throws CoreException
    {
        return true;
    }

    /**
     * Creates a new launch configuration.
     *
     * @param project the project for which a launch configuration will be created
     * @param object the selected object
     * @param mode the mode to launch the application
     * @return initialized copy of new empty launch configuration
     * @throws CoreException if the launch configuration cannot be created
     */
    protected ILaunchConfigurationWorkingCopy createLaunchConfiguration(IProject project, EObject object, String mode)
        throws CoreException
    {
        String projectName = project.getProject().getName();

        StringBuilder name = new StringBuilder();
        name.append(projectName);
        String nameSuffix = getNameSuffix();
        if (nameSuffix != null)
        {
            name.append(' ');
            name.append(nameSuffix);
        }

        // The launch manager makes the name unique, e.g. a second "Demo" configuration becomes
        // "Demo (1)".
        ILaunchConfigurationWorkingCopy workingCopy = getLaunchConfigurationType()
            .newInstance(null,
                DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(name.toString()));
        workingCopy.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", projectName);
        // The process factory id is the string as written; it must match the registered factory id
        // exactly.
        workingCopy.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID,
            "com._1c.g5.v8.dt.debug.core.RunimeProcessFactory");
        setDefaults(workingCopy, project);

        // The console encoding is stored only when the provider is not on its default, so default
        // setups keep the console's own encoding.
        if (!processEncodingProvider.isDefault())
        {
            workingCopy.setAttribute(DebugPlugin.ATTR_CONSOLE_ENCODING,
                processEncodingProvider.getOutputEncoding().name());
        }
        // Mapping the project lets the launch be found through the project's resource.
        workingCopy.setMappedResources(new IResource[]
            { project });
        return workingCopy;
    }

    protected void setDefaults(ILaunchConfigurationWorkingCopy configuration, IProject project) throws CoreException
    {
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_APPLICATION_USE_DEFAULT", true);
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_RUNTIME_INSTALLATION_USE_AUTO", true);
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_USE_LOCAL_DEBUG_SERVER",
            DebugServerLocation.AUTO.name());
    }

    /**
     * Returns launch configurations of the associated configuration type for a specific project.
     *
     * @param project the project
     * @param application the application
     * @param object the selected object
     * @param forLaunch indicates that we are looking for configurations to launch
     * @return the launch configuration of the associated type that reference a specific project, or an empty array if
     * none
     */
    protected ILaunchConfiguration[] getLaunchConfigurations(IProject project, IApplication application, EObject object,
        boolean forLaunch)
    {

        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        try
        {
            // Configurations are filtered only by project and application; object and forLaunch
            // are not used by the base matching.
            return Arrays.stream(manager.getLaunchConfigurations(getLaunchConfigurationType()))
                .filter(configuration -> matches(project, application, object, configuration, forLaunch))
                .toArray(ILaunchConfiguration[]::new);
        }
        catch (CoreException e)
        {
            DebugUiPlugin.log(e);
            // A failed lookup is logged and treated as no configurations, which makes launch
            // create a new one.
            return NOT_FOUND;
        }
    }

    /**
     * Returns whether the specific launch configuration may be relevant for launching
     *
     * @param project the project
     * @param application the application
     * @param object the selected object
     * @param configuration the configuration
     * @param forLaunch indicates that we are looking for configurations to launch
     * @return whether the specific configuration may be relevant for launching
     */
    protected boolean matches(IProject project, IApplication application, EObject object,
        ILaunchConfiguration configuration, boolean forLaunch)
    {
        try
        {
            if (project.getName()
                .equals(configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", (String)null)))
            {
                // With no application given, every configuration of the project matches whatever
                // application it holds.
                if (application == null || application.getId()
                    .equals(configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_APPLICATION_ID",
                        (String)null)))
                {
                    return true;
                }
            }

        }
        catch (CoreException e)
        {
            // An unreadable configuration is logged and skipped rather than aborting the whole
            // search.
            DebugUiPlugin.log(e);
        }
        return false;
    }

    /**
     * Returns launch configuration type for this shortcut
     *
     * @return the launch configuration type
     */
    protected ILaunchConfigurationType getLaunchConfigurationType()
    {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        return manager.getLaunchConfigurationType(getLaunchConfigurationTypeId());
    }

    /**
     * @return the collection of 1C projects
     */
    protected Collection<IProject> getConfigurationProjects()
    {
        // Only configuration projects are offered; other 1C project kinds never appear in the
        // project choice.
        return v8projectManager.getProjects(IConfigurationProject.class).stream()
            .map(IV8Project::getProject)
            .collect(Collectors.toList());
    }

    /**
     * Returns the suffix for new launch configuration name.
     *
     * @return the suffix for new launch configuration or <code>null</code> if there is no a suffix
     */
    protected String getNameSuffix()
    {
        return null;
    }

    /**
     * Returns an unique identifier of the launch configuration type for this shortcut.
     *
     * @return the launch configuration type id
     */
    protected abstract String getLaunchConfigurationTypeId();

    /**
     * Returns the title of launch configuration selection dialog.
     *
     * @return the title of launch configuration selection dialog
     */
    protected abstract String getLaunchConfigurationSelectionTitle();

    private ILaunchConfigurationWorkingCopy getWorkingCopy(ILaunchConfiguration configuration) throws CoreException
    {
        // A working copy is reused as is, so attributes set on it change that same copy.
        if (configuration.isWorkingCopy())
        {
            return (ILaunchConfigurationWorkingCopy)configuration;
        }
        return configuration.getWorkingCopy();
    }

    private IApplication getApplication(ISelection selection)
    {
        if (selection instanceof IStructuredSelection)
        {
            return Adapters.adapt(((IStructuredSelection)selection).getFirstElement(), IApplication.class);
        }

        return null;
    }
}
