/*
 * Edits how a launch configuration reaches its debug server: two radio buttons pick the automatic
 * or a remote server, and three text fields hold the remote URL, password and infobase alias.
 * initializeFrom copies the stored attributes into the widgets, performApply writes the widgets
 * back, and isValid then checks the stored attributes rather than the widgets. The tab registers
 * itself as the listener on both radio buttons and all three text fields, so each edit asks the
 * launch dialog to refresh. The widget fields are built in createControl and must exist before
 * initializeFrom or performApply run.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

import com._1c.g5.v8.dt.common.HttpUtil;
import com._1c.g5.v8.dt.debug.core.launchconfigurations.DebugServerLocation;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Connection parameters between debugged and debugging application.
 */
public class DebugConnectionTab
    extends AbstractLaunchConfigurationTab
    implements ModifyListener, SelectionListener
{

    /**
     * Maps to DebugServerLocation.AUTO; together with the remote button it forms the only choice
     * this tab can make.
     */
    private Button useDefaultDebugServer;

    /**
     * Maps to DebugServerLocation.REMOTE; selecting it is what enables the three text fields.
     */
    private Button useRemoteDebugServer;

    /**
     * Read only when REMOTE is selected; for any other location performApply stores null for the
     * URL.
     */
    private Text remoteDebugServerUrl;

    private Text remoteInfobaseAlias;

    /**
     * Created with SWT.PASSWORD, so its text is masked while typed.
     */
    private Text remoteDebugServerPassword;

    public DebugConnectionTab()
    {
        super();
        // The message shown under the tab title while no error is set; isValid replaces it with an
        // error text when a check fails.
        setMessage(Messages.DebugConnectionTab_Tab_message);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent)
    {
        // create main composite
        Composite composite = new Composite(parent, SWT.NONE);
        // setControl must come first, because the next line reads the composite back through
        // getControl to attach the help context.
        setControl(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpContextId());
        GridLayoutFactory.swtDefaults().applyTo(composite);
        composite.setFont(parent.getFont());

        createDebugConnectionSettings(composite);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setDefaults(org.eclipse.debug.core.
     * ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // New configurations start on the automatic server, stored by enum name, which is the form
        // initializeFrom and isValid parse back.
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_USE_LOCAL_DEBUG_SERVER", DebugServerLocation.AUTO //$NON-NLS-1$
            .name());
        // -1 is the same port value performApply writes for every location other than LOCAL.
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_PORT", -1); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        try
        {
            // An empty or missing attribute falls back to AUTO, so a configuration saved before
            // this attribute existed opens with the default button selected.
            DebugServerLocation debugServerLocation =
                DebugServerLocation.get(configuration
                    .getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_USE_LOCAL_DEBUG_SERVER", "")) //$NON-NLS-1$ //$NON-NLS-2$
                    .orElse(DebugServerLocation.AUTO);
            setSelectedDebugServerLocation(debugServerLocation);

            // The URL is shown only for REMOTE; for other locations the field is cleared, even if
            // a URL is still stored.
            remoteDebugServerUrl
                .setText(debugServerLocation != DebugServerLocation.REMOTE ? "" : configuration //$NON-NLS-1$
                    .getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_URL", "")); //$NON-NLS-1$ //$NON-NLS-2$
            // Placeholder hint shown while the field is empty; it is not part of the text and is
            // never saved.
            remoteDebugServerUrl.setMessage("http://debug_host:debug_port/"); //$NON-NLS-1$

            // Unlike the URL, password and alias are loaded whatever the location, so switching to
            // remote shows values saved earlier.
            remoteDebugServerPassword.setText(configuration.getAttribute(
                "com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_PASSWORD", "")); //$NON-NLS-1$ //$NON-NLS-2$

            remoteInfobaseAlias.setText(configuration
                .getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_INFOBASE_ALIAS", "")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (CoreException e)
        {
            DebugUiPlugin.log(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy
     * )
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        // Only AUTO, REMOTE or empty can come back here, since the tab has just two radio buttons.
        Optional<DebugServerLocation> debugServerLocation = getSelectedDebugServerLocation();
        // With neither button selected the attribute is set to null, and the remaining attributes
        // are left untouched.
        configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_USE_LOCAL_DEBUG_SERVER", debugServerLocation.map( //$NON-NLS-1$
            Enum::name).orElse(null));
        if (debugServerLocation.isPresent())
        {
            DebugServerLocation location = debugServerLocation.get();
            // Blank input is trimmed and turned into null, so "  " is stored as a missing URL and
            // isValid then asks for one.
            configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_URL", //$NON-NLS-1$
                location == DebugServerLocation.REMOTE ? Strings.emptyToNull(remoteDebugServerUrl.getText().trim())
                    : null);
            // The password is kept for REMOTE and PROVIDED and cleared for the other locations.
            configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_PASSWORD", //$NON-NLS-1$
                location == DebugServerLocation.REMOTE || location == DebugServerLocation.PROVIDED ? Strings
                    .emptyToNull(remoteDebugServerPassword.getText().trim()) : null);
            configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_INFOBASE_ALIAS", //$NON-NLS-1$
                location == DebugServerLocation.REMOTE ? Strings.emptyToNull(remoteInfobaseAlias.getText().trim())
                    : null);
            try
            {
                configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_PORT", //$NON-NLS-1$
                    location == DebugServerLocation.LOCAL ? Integer
                        .parseInt(remoteDebugServerPassword.getText().trim()) : -1);
            }
            catch (NumberFormatException e)
            {
                configuration.setAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_PORT", -1); //$NON-NLS-1$
            }
            // Re-enabling here keeps the fields in step with the radio choice, since
            // widgetSelected only triggers a dialog refresh.
            updateControlsEnablement(location);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    @Override
    public String getName()
    {
        return Messages.DebugConnectionTab_Tab_name;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#getImage()
     */
    @Override
    public Image getImage()
    {
        return DebugUiPlugin.getImage(DebugUiPlugin.IMG_DEBUG_SERVER_TAB);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
     */
    @Override
    public void modifyText(ModifyEvent e)
    {
        // Every text edit asks the dialog to refresh, which leads it to apply and revalidate this
        // tab.
        updateLaunchConfigurationDialog();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetSelected(SelectionEvent e)
    {
        updateLaunchConfigurationDialog();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    @Override
    public void widgetDefaultSelected(SelectionEvent e)
    {
        updateLaunchConfigurationDialog();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.debug.ui.AbstractLaunchConfigurationTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig)
    {
        // Messages from failed checks are collected here, each followed by a line separator;
        // remote with neither URL nor alias yields two lines.
        StringBuilder errorMessage = new StringBuilder();
        // Starts true and is cleared by each failed check through &=, so any single failure makes
        // the whole tab invalid.
        boolean isValid = true;
        try
        {
            Optional<DebugServerLocation> debugServerLocation =
                DebugServerLocation.get(launchConfig.getAttribute(
                    "com._1c.g5.v8.dt.debug.core.ATTR_USE_LOCAL_DEBUG_SERVER", "")); //$NON-NLS-1$ //$NON-NLS-2$
            String debugServerUrl =
                launchConfig.getAttribute("com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_SERVER_URL", (String)null); //$NON-NLS-1$
            // Example: REMOTE with a blank URL was stored as null by performApply, so this is true
            // and the URL syntax check below is skipped.
            boolean needToSetRemoteServerUrl =
                debugServerLocation.isPresent() && debugServerLocation.get() == DebugServerLocation.REMOTE
                    && Strings.isNullOrEmpty(debugServerUrl);
            isValid &= !needToSetRemoteServerUrl;
            if (needToSetRemoteServerUrl)
            {
                errorMessage.append(Messages.DebugConnectionTab_Need_to_set_URL);
                errorMessage.append(System.lineSeparator());
            }
            else
            {
                // A URL is syntax-checked only when present; for AUTO performApply stored null, so
                // nothing is checked.
                if (!Strings.isNullOrEmpty(debugServerUrl))
                {
                    boolean isCorrectServerUrl = HttpUtil.isValidUrl(debugServerUrl);
                    isValid &= isCorrectServerUrl;
                    if (!isCorrectServerUrl)
                    {
                        errorMessage.append(Messages.DebugConnectionTab_Incorrect_remote_URL);
                        errorMessage.append(System.lineSeparator());
                    }
                }
            }
            // Passes for any location other than REMOTE, or when no location is stored; for REMOTE
            // an empty or missing alias fails.
            boolean isCorrectInfobaseAlias =
                !debugServerLocation.isPresent() || debugServerLocation.get() != DebugServerLocation.REMOTE
                    || !Strings.isNullOrEmpty(launchConfig.getAttribute(
                        "com._1c.g5.v8.dt.debug.core.ATTR_DEBUG_INFOBASE_ALIAS", (String)null)); //$NON-NLS-1$
            isValid &= isCorrectInfobaseAlias;
            if (!isCorrectInfobaseAlias)
            {
                errorMessage.append(Messages.DebugConnectionTab_Need_to_set_infobase_alias);
                errorMessage.append(System.lineSeparator());
            }
        }
        catch (CoreException e)
        {
            // A read failure is logged and the checks after it are skipped, so isValid keeps
            // whatever the earlier checks gave.
            DebugUiPlugin.log(e);
        }

        // A null error clears any previous error so the tab message shows again.
        setErrorMessage(isValid ? null : errorMessage.toString());
        return isValid;
    }

    /**
     * Builds two groups: one with the two radio buttons, one with a two-column grid of label and
     * text for URL, password and alias.
     */
    private void createDebugConnectionSettings(Composite parent)
    {
        Group debugServerGroup = new Group(parent, SWT.NONE);
        debugServerGroup.setText(Messages.DebugConnectionTab_Debug_server);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(debugServerGroup);
        GridLayoutFactory.swtDefaults().applyTo(debugServerGroup);

        Composite debugServerComposite = new Composite(debugServerGroup, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(debugServerComposite);
        GridLayoutFactory.fillDefaults().applyTo(debugServerComposite);

        useDefaultDebugServer = createRadioButton(debugServerComposite, Messages.DebugConnectionTab_Use_default_debug_server);
        useDefaultDebugServer.addSelectionListener(this);
        useRemoteDebugServer = createRadioButton(debugServerComposite, Messages.DebugConnectionTab_Use_remote_debug_server);
        useRemoteDebugServer.addSelectionListener(this);

        Group debugServerSettingsGroup = new Group(parent, SWT.NONE);
        debugServerSettingsGroup.setText(Messages.DebugConnectionTab_Debug_connection_settings);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(debugServerSettingsGroup);
        GridLayoutFactory.swtDefaults().applyTo(debugServerSettingsGroup);

        Composite debugServerSettingsComposite = new Composite(debugServerSettingsGroup, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(debugServerSettingsComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(debugServerSettingsComposite);

        Label remoteServerUrlLabel = new Label(debugServerSettingsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(remoteServerUrlLabel);
        remoteServerUrlLabel.setText(Messages.DebugConnectionTab_Remote_debug_server_address);
        remoteDebugServerUrl = new Text(debugServerSettingsComposite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(remoteDebugServerUrl);
        remoteDebugServerUrl.addModifyListener(this);

        Label passwordLabel = new Label(debugServerSettingsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(passwordLabel);
        passwordLabel.setText(Messages.DebugConnectionTab_Password);
        remoteDebugServerPassword = new Text(debugServerSettingsComposite, SWT.PASSWORD | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(remoteDebugServerPassword);
        remoteDebugServerPassword.addModifyListener(this);

        Label infobaseAliasLabel = new Label(debugServerSettingsComposite, SWT.NONE);
        infobaseAliasLabel.setText(Messages.DebugConnectionTab_Infobase_alias);
        remoteInfobaseAlias = new Text(debugServerSettingsComposite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(remoteInfobaseAlias);
        remoteInfobaseAlias.addModifyListener(this);
    }

    /**
     * Returns empty only when neither radio button is selected.
     */
    private Optional<DebugServerLocation> getSelectedDebugServerLocation()
    {
        if (useDefaultDebugServer.getSelection())
        {
            return Optional.of(DebugServerLocation.AUTO);
        }
        else if (useRemoteDebugServer.getSelection())
        {
            return Optional.of(DebugServerLocation.REMOTE);
        }
        return Optional.empty();
    }

    /**
     * Selects at most one button; a location other than AUTO or REMOTE leaves both unselected and
     * disables the text fields.
     */
    private void setSelectedDebugServerLocation(DebugServerLocation debugServerLocation)
    {
        useDefaultDebugServer.setSelection(debugServerLocation == DebugServerLocation.AUTO);
        useRemoteDebugServer.setSelection(debugServerLocation == DebugServerLocation.REMOTE);
        updateControlsEnablement(debugServerLocation);
    }

    /**
     * Only REMOTE enables the fields; AUTO, LOCAL and PROVIDED all disable them.
     */
    private void updateControlsEnablement(DebugServerLocation debugServerLocation)
    {
        remoteDebugServerUrl.setEnabled(debugServerLocation == DebugServerLocation.REMOTE);
        remoteInfobaseAlias.setEnabled(debugServerLocation == DebugServerLocation.REMOTE);
        remoteDebugServerPassword.setEnabled(debugServerLocation == DebugServerLocation.REMOTE);
    }
}
