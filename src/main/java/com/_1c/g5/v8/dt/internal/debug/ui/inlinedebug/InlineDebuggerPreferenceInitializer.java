package com._1c.g5.v8.dt.internal.debug.ui.inlinedebug;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Gives the text colour of inline debugging its default, which {@link InlineDebuggerService} reads.
 */
public class InlineDebuggerPreferenceInitializer
    extends AbstractPreferenceInitializer
{
    @Override
    public void initializeDefaultPreferences()
    {
        // The key must match the one InlineDebuggerService reads. This sets only the default, so a
        // colour the user has stored still takes precedence.
        PreferenceConverter.setDefault(DebugUiPlugin.getDefault().getPreferenceStore(), "debug.inline.color", //$NON-NLS-1$
            new RGB(80, 110, 170));
    }
}
