/*
 * A launch configuration tab that edits a remote debug connection: the project, the infobase
 * (either picked from the registered infobases or given as a typed alias), and the debug server
 * URL and password. createControl builds two widget groups, and the project viewer's listener can
 * switch the infobase mode to the project's associated infobase. initializeFrom copies launch
 * attributes into the widgets, performApply writes them back so that at most one of the infobase
 * UUID and alias stays set, and isValid checks the widgets and sets the error message. Those three
 * methods use the widget fields, so createControl must run first.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

import com._1c.g5.v8.dt.common.HttpUtil;
import com._1c.g5.v8.dt.core.platform.IConfigurationProject;
import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.core.platform.IV8ProjectManager;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseAssociation;
import com._1c.g5.v8.dt.platform.services.core.infobases.IInfobaseAssociationManager;
import com._1c.g5.v8.dt.platform.services.core.infobases.InfobaseReferences;
import com._1c.g5.v8.dt.platform.services.core.runtimes.IProcessEncodingProvider;
import com._1c.g5.v8.dt.platform.services.model.InfobaseReference;
import com._1c.g5.v8.dt.platform.services.ui.AutoCompleteComboViewer;
import com._1c.g5.v8.dt.platform.services.ui.PlatformServicesUiFactory;
import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Tab to specify a remote debug connection.
 */
public class RemoteDebugConnectionTab extends AbstractLaunchConfigurationTab implements ModifyListener
{
    /**
     * Guice fills these fields when it builds the tab; RemoteRuntimeTabGroup gets instances
     * through an injected Provider.
     */
    @Inject
    private IProcessEncodingProvider processEncodingProvider;
    @Inject
    private IV8ProjectManager v8projectManager;
    @Inject
    private IInfobaseAssociationManager infobaseAssociationManager;
    @Inject
    private PlatformServicesUiFactory uiFactory;
    /**
     * Widget fields stay null until createControl runs.
     */
    private ComboViewer projectViewer;
    private Button useSelectedInfobase;
    private Button useInfobaseName;
    private ComboViewer infobaseViewer;
    private Button selectInfobase;
    private Text infobaseName;
    private Text debugServerUrl;
    private Text debugServerPassword;

    /**
     * Sets message.
     */
    public RemoteDebugConnectionTab()
    {
        setMessage(Messages.RemoteDebugConnectionTab_Specify_remote_debug_connection_settings);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        // The help context is bound to the composite, so the composite must be registered through
        // setControl first.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpContextId());

        GridLayoutFactory.swtDefaults().applyTo(composite);
        composite.setFont(parent.getFont());

        // The project group is built first, but its listener also uses the infobase widgets from
        // the second group; it only runs on a selection change, and by then both groups exist.
        createProjectSettings(composite);
        createDebugServerSettings(composite);

    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // The console encoding attribute is written only when the provider reports a non-default
        // encoding; otherwise the attribute stays absent.
        if (!this.processEncodingProvider.isDefault())
        {
            configuration.setAttribute(DebugPlugin.ATTR_CONSOLE_ENCODING,
                    this.processEncodingProvider.getOutputEncoding().name());
        }
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        try
        {
            // This is the project list set as input in createProjectSettings.
            @SuppressWarnings("unchecked")
            List<IProject> projects = (List<IProject>)this.projectViewer.getInput();
            IProject project = null;
            // Each project name is compared with the stored name (empty when the attribute is
            // missing); if nothing matches, project stays null and the selection is cleared below.
            for (IProject eProject : projects)
            {
                if (eProject.getName().equals(
                        configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", ""))) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    project = eProject;
                }
            }
            // Setting the selection fires the project listener, which may switch to the project's
            // associated infobase and have the dialog apply the tab into this configuration. The stored
            // mode is read before and applied after this so that it overrides the switch.
            String debugInfobaseUuid =
                    configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_INFOBASE_UUID", (String)null); //$NON-NLS-1$

            // Alias from config
            String debugInfobaseAlias =
                    configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_INFOBASE_ALIAS", (String)null); //$NON-NLS-1$

            this.projectViewer
                    .setSelection(project == null ? StructuredSelection.EMPTY : new StructuredSelection(project));
            this.debugServerUrl
                    .setText(configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_URL", "")); //$NON-NLS-1$ //$NON-NLS-2$
            this.debugServerUrl.setMessage("http://debug_host:debug_port/"); //$NON-NLS-1$
            this.debugServerPassword
                    .setText(configuration.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_PASSWORD", "")); //$NON-NLS-1$ //$NON-NLS-2$

            // The mode depends only on whether an alias is stored: with no alias the
            // registered-infobase mode is used, even when no UUID is stored either.
            boolean useRegisteredInfobase = debugInfobaseAlias == null;

            if (useRegisteredInfobase)
            {
                this.useSelectedInfobase.setSelection(true);
                this.useInfobaseName.setSelection(false);

                if (debugInfobaseUuid != null)
                {
                    @SuppressWarnings("unchecked")
                    InfobaseReference infobase = (InfobaseReference)InfobaseReferences.findByUuid(
                            UUID.fromString(debugInfobaseUuid), (List<InfobaseReference>)this.infobaseViewer.getInput());
                    // A stored UUID that matches none of the viewer's infobases leaves the viewer
                    // with no selection.
                    this.infobaseViewer.setSelection(
                            infobase != null ? new StructuredSelection(infobase) : StructuredSelection.EMPTY);
                }
                else
                {
                    this.infobaseViewer.setSelection(StructuredSelection.EMPTY);
                }

                this.infobaseName.setText(""); //$NON-NLS-1$

            }
            else
            {
                this.useInfobaseName.setSelection(true);
                this.useSelectedInfobase.setSelection(false);

                this.infobaseName.setText(Strings.nullToEmpty(debugInfobaseAlias));

                this.infobaseViewer.setSelection(StructuredSelection.EMPTY);
            }

            // Exactly one input path is enabled: the alias field in alias mode, or the infobase
            // viewer and its select button otherwise.
            this.infobaseName.setEnabled(!useRegisteredInfobase);
            this.infobaseViewer.getControl().setEnabled(useRegisteredInfobase);
            this.selectInfobase.setEnabled(useRegisteredInfobase);
        }
        catch (CoreException e)
        {
            // A CoreException from reading an attribute is logged, and the widgets filled before
            // it keep their new values.
            DebugUiPlugin.log(e);
        }

    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        // A null value clears the attribute, so an empty project selection removes any stored
        // project name.
        StructuredSelection projectSelection = (StructuredSelection)this.projectViewer.getSelection();
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_PROJECT_NAME", projectSelection.isEmpty() ? null //$NON-NLS-1$
                : ((IProject)projectSelection.getFirstElement()).getName());

        // The URL is trimmed and a blank one is cleared; the password is not trimmed, so
        // surrounding spaces are kept.
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_URL", //$NON-NLS-1$
                Strings.emptyToNull(this.debugServerUrl.getText().trim()));
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_PASSWORD", //$NON-NLS-1$
                Strings.emptyToNull(this.debugServerPassword.getText()));
        boolean useSelectedInfobase = this.useSelectedInfobase.getSelection();

        // Each branch clears the attribute of the other mode. initializeFrom chooses the mode from
        // whether an alias exists, so a stale alias would force alias mode on the next load.
        if (useSelectedInfobase)
        {
            StructuredSelection infobaseSelection = (StructuredSelection)this.infobaseViewer.getSelection();
            if (!infobaseSelection.isEmpty())
            {
                InfobaseReference infobase = (InfobaseReference)infobaseSelection.getFirstElement();
                configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_INFOBASE_UUID", //$NON-NLS-1$
                        infobase.getUuid().toString());
            }
            else
            {
                configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_INFOBASE_UUID", (String)null); //$NON-NLS-1$
            }

            configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_INFOBASE_ALIAS", (String)null); //$NON-NLS-1$

        }
        else
        {
            // Alias mode always stores a non-null alias, because a blank field falls back to
            // "DefAlias".
            configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_INFOBASE_ALIAS", //$NON-NLS-1$
                    getInfobaseDebugAlias());
            configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_INFOBASE_UUID", (String)null); //$NON-NLS-1$
        }

    }

    @Override
    public String getName()
    {
        return Messages.RemoteDebugConnectionTab_Connect;
    }

    @Override
    public Image getImage()
    {
        return DebugUiPlugin.getImage(DebugUiPlugin.DEBUG_CONNECTION);
    }

    /**
     * Registered on the alias, URL and password fields, so every edit revalidates and refreshes
     * the dialog.
     */
    @Override
    public void modifyText(ModifyEvent e)
    {
        updateLaunchConfigurationDialog();
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig)
    {
        StringBuilder errorMessage = new StringBuilder();
        boolean isValid = true;

        // This empty check uses the untrimmed text, while performApply trims before storing.
        boolean isServerUrlEmpty = Strings.isNullOrEmpty(this.debugServerUrl.getText());
        boolean isCorrectServerUrl = HttpUtil.isValidUrl(this.debugServerUrl.getText());
        boolean isCorrectRegisteredInfobase =
                !this.useSelectedInfobase.getSelection() || !this.infobaseViewer.getSelection().isEmpty();
        boolean isCorrectRemoteInfobase =
                !this.useInfobaseName.getSelection() || !Strings.isNullOrEmpty(this.infobaseName.getText());

        // All four checks must pass; the radio checks pass automatically when their mode is not
        // selected.
        isValid &= !isServerUrlEmpty && isCorrectServerUrl && isCorrectRegisteredInfobase && isCorrectRemoteInfobase;

        // At most one URL message is added, followed by a line separator so that an infobase
        // message starts on a new line.
        if (isServerUrlEmpty)
        {
            errorMessage.append(Messages.RemoteDebugConnectionTab_Empty_URL);
            errorMessage.append(System.lineSeparator());
        }
        else if (!isCorrectServerUrl)
        {
            errorMessage.append(Messages.RemoteDebugConnectionTab_Incorrect_remote_URL);
            errorMessage.append(System.lineSeparator());
        }

        // Only one infobase message can appear, because only one radio button can be selected.
        if (!isCorrectRegisteredInfobase)
        {
            errorMessage.append(Messages.RemoteDebugConnectionTab_Specify_infobase_to_debug);

        }
        else if (!isCorrectRemoteInfobase)
        {
            errorMessage.append(Messages.RemoteDebugConnectionTab_Specify_infobase_alias_to_debug);
        }

        // Passing null clears any earlier error in the dialog.
        setErrorMessage(isValid ? null : errorMessage.toString());

        return isValid;
    }

    /**
     * @return message
     */
    public String getMessage()
    {
        // Always returns the connection tab title.
        return Messages.RemoteDebugConnectionTab_Connection_tab_title;
    }

    private void createProjectSettings(Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.RemoteDebugConnectionTab_Project);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        GridLayoutFactory.swtDefaults().applyTo(group);

        Composite composite = new Composite(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        Label projectLabel = new Label(composite, SWT.NONE);
        projectLabel.setText(Messages.RemoteDebugConnectionTab_Project_to_launch);

        this.projectViewer = new AutoCompleteComboViewer(composite);
        // The minimum viewer width; SWT.DEFAULT lets the height be computed.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
                .hint(ILaunchConfigurationsUiConstants.MIN_VIEWERS_WIDTH, SWT.DEFAULT)
                .applyTo(this.projectViewer.getControl());
        this.projectViewer.setContentProvider(ArrayContentProvider.getInstance());
        this.projectViewer.setLabelProvider(new WorkbenchLabelProvider());

        // Only configuration projects are listed, mapped to their workspace projects.
        Collection<IProject> projects = this.v8projectManager.getProjects(IConfigurationProject.class).stream()
                .map(IV8Project::getProject).collect(Collectors.toList());

        this.projectViewer.setInput(projects);

        // The default ViewerComparator sorts the projects by their label text.
        this.projectViewer.setComparator(new ViewerComparator());
        // When the newly selected project has an infobase association, this switches to registered
        // mode and tries to select the association's default infobase. With no association, or an
        // empty selection, the mode and widgets are left as they were.
        this.projectViewer.addSelectionChangedListener(event -> {

            StructuredSelection selection = (StructuredSelection)event.getSelection();
            if (!selection.isEmpty())
            {
                IProject project = (IProject)selection.getFirstElement();
                Optional<IInfobaseAssociation> association = this.infobaseAssociationManager.getAssociation(project);
                if (association.isPresent())
                {
                    this.useSelectedInfobase.setSelection(true);
                    this.infobaseViewer.getControl().setEnabled(true);
                    this.selectInfobase.setEnabled(true);
                    this.useInfobaseName.setSelection(false);
                    this.infobaseName.setEnabled(false);
                    @SuppressWarnings("unchecked")
                    InfobaseReference toSelect =
                            (InfobaseReference)InfobaseReferences.findByUuid(
                                    association.get().getDefaultInfobase().getUuid(),
                                    (List<InfobaseReference>)this.infobaseViewer.getInput());
                    // If the default infobase is not in the viewer's list, the previous infobase
                    // selection stays.
                    if (toSelect != null)
                    {
                        this.infobaseViewer.setSelection(new StructuredSelection(toSelect));
                    }
                }
            }

            updateLaunchConfigurationDialog();
        });
    }

    private void createDebugServerSettings(Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.RemoteDebugConnectionTab_Connection_properties);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
        GridLayoutFactory.swtDefaults().applyTo(group);

        Composite composite = new Composite(group, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

        // Both radio buttons share one parent, so SWT keeps them mutually exclusive. Switching
        // sends a selection event to the newly selected and the deselected button, so each
        // listener updates only part of the enable state.
        this.useSelectedInfobase = createRadioButton(composite, Messages.RemoteDebugConnectionTab_Infobase);

        this.useSelectedInfobase
                .addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    this.infobaseName.setEnabled(!this.useSelectedInfobase.getSelection());
                    updateLaunchConfigurationDialog();
                }));
        // Only infobases accepted by InfobaseReferences::isDesignable are offered.
        this.infobaseViewer = this.uiFactory
                .createInfobasesViewer(composite, InfobaseReferences::isDesignable);

        GridDataFactory.fillDefaults().grab(true, false)
                .hint(ILaunchConfigurationsUiConstants.MIN_VIEWERS_WIDTH, SWT.DEFAULT)
                .applyTo(this.infobaseViewer.getControl());
        this.infobaseViewer.addSelectionChangedListener(e -> updateLaunchConfigurationDialog());

        // The select button is created with the viewer, so an infobase chosen through it can show
        // in the viewer.
        this.selectInfobase = this.uiFactory.createSelectInfobaseButton(composite, this.infobaseViewer);

        this.useInfobaseName = createRadioButton(composite, Messages.RemoteDebugConnectionTab_Infobase_alias);

        this.useInfobaseName
                .addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
                    this.infobaseViewer.getControl().setEnabled(!this.useInfobaseName.getSelection());
                    this.selectInfobase.setEnabled(this.infobaseViewer.getControl().getEnabled());
                    updateLaunchConfigurationDialog();
                }));

        // The grid has three columns: the radio button or label takes one, and each text field
        // spans the other two.
        this.infobaseName = new Text(composite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(this.infobaseName);
        this.infobaseName.addModifyListener(this);

        Label remoteServerUrlLabel = new Label(composite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(remoteServerUrlLabel);
        remoteServerUrlLabel.setText(Messages.DebugConnectionTab_Remote_debug_server_address);
        this.debugServerUrl = new Text(composite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(this.debugServerUrl);
        this.debugServerUrl.addModifyListener(this);

        Label passwordLabel = new Label(composite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(passwordLabel);
        passwordLabel.setText(Messages.DebugConnectionTab_Password);
        // SWT.PASSWORD masks the typed characters.
        this.debugServerPassword = new Text(composite,
                SWT.BORDER | SWT.PASSWORD);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(this.debugServerPassword);
        this.debugServerPassword.addModifyListener(this);
    }

    /**
     * Returns the trimmed alias, or "DefAlias" when the field is empty or only whitespace.
     */
    private String getInfobaseDebugAlias()
    {
        String name = Strings.emptyToNull(this.infobaseName.getText().trim());
        return name != null ? name : "DefAlias"; //$NON-NLS-1$
    }

}
