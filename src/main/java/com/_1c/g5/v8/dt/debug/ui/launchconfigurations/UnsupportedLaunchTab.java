/*
 * A placeholder tab that shows a wrapped message saying launching is unsupported, and always
 * reports itself invalid, so the dialog cannot launch a configuration that shows only this tab.
 * Its setDefaults, initializeFrom and performApply leave the configuration untouched.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Simple tab to tell launching is unsupported
 */
public class UnsupportedLaunchTab
    extends AbstractLaunchConfigurationTab
{

    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.WRAP);
        GridLayoutFactory.swtDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().applyTo(composite);
        Label message = new Label(composite, SWT.WRAP);
        message.setText(Messages.UnsupportedLaunchTab_Launching_is_unsupported_on_the_current_OS);
        // The 300-pixel width hint gives the wrapping label a width to wrap at, instead of one
        // long line.
        GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(message);
        setControl(composite);
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig)
    {
        // Always invalid; the error message is set on every validation.
        setErrorMessage(Messages.UnsupportedLaunchTab_Launching_is_unsupported_on_the_current_OS);
        return false;
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        // Do nothing

    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        // Do nothing
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        // Do nothing
    }

    @Override
    public String getName()
    {
        return Messages.UnsupportedLaunchTab_Launching;
    }

}
