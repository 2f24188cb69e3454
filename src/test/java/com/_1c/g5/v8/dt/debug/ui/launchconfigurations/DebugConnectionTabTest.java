/*
 * Tests the debug-server tab of the local-client launch type's "debug" tab group. Each test gets a
 * fresh unsaved working copy, with the tab built on a plain shell, given its defaults and loaded
 * from them. The radio buttons and text fields are then collected, and the tests rely on their
 * positional order. Tests change widgets as a user would, call performApply to write the
 * configuration, and then check the stored attributes, isValid and the joined error message.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

import static com._1c.g5.v8.dt.debug.ui.tests.LaunchTests.ATTRIBUTE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The debug-server tab in the host's local runtime-client tab group. */
@SuppressWarnings("restriction")
class DebugConnectionTabTest
{
    private static final String NL = System.lineSeparator();

    private Shell shell;
    private ILaunchConfigurationWorkingCopy configuration;
    private DebugConnectionTab tab;
    private List<Button> radios;
    private List<Text> texts;

    @BeforeEach
    void setUp() throws Exception
    {
        shell = new Shell();
        // A null container gives a working copy that is never saved here, so nothing outlives the
        // test.
        configuration = LaunchTests.type(LaunchTests.LOCAL_CLIENT).newInstance(null, "client");
        ILaunchConfigurationTabGroup group = LaunchConfigurationPresentationManager.getDefault()
            .getTabGroup(LaunchTests.type(LaunchTests.LOCAL_CLIENT), "debug");
        // createTabs must run before getTabs; the cast below assumes the connection tab comes
        // first in the group.
        group.createTabs(null, "debug");
        tab = (DebugConnectionTab)group.getTabs()[0];
        tab.createControl(shell);
        // setDefaults writes the initial attributes and initializeFrom loads them into the
        // widgets, so the first test starts from the default choice.
        tab.setDefaults(configuration);
        tab.initializeFrom(configuration);
        radios = LaunchTests.find(shell, Button.class); // default, remote
        texts = LaunchTests.find(shell, Text.class); // URL, password, alias
    }

    @AfterEach
    void tearDown()
    {
        shell.dispose();
    }

    /** Chooses the default or the remote server as a click does, then applies the tab. */
    private void useRemote(boolean remote)
    {
        // Setting a radio's selection in code neither sends an event nor clears its sibling, so
        // both are set and the chosen one is notified to run the tab's listener.
        radios.get(0).setSelection(!remote);
        radios.get(1).setSelection(remote);
        radios.get(remote ? 1 : 0).notifyListeners(SWT.Selection, new Event());
        tab.performApply(configuration);
    }

    @Test
    void theTabWritesAndReadsTheDebugServerChoice() throws Exception
    {
        // By default the stored choice is "AUTO", the default radio is on and the URL field stays
        // disabled.
        assertEquals("AUTO", configuration.getAttribute(ATTRIBUTE + "ATTR_USE_LOCAL_DEBUG_SERVER", ""));
        assertTrue(radios.get(0).getSelection());
        assertFalse(texts.get(0).isEnabled());
        assertTrue(tab.isValid(configuration));

        useRemote(true);
        // The surrounding spaces check that the stored URL is trimmed.
        texts.get(0).setText(" http://localhost:1560/ ");
        texts.get(1).setText("secret");
        texts.get(2).setText("demo");
        // The texts changed after useRemote applied the tab, so it is applied again to store them.
        tab.performApply(configuration);
        assertTrue(tab.isValid(configuration));
        assertEquals("REMOTE", configuration.getAttribute(ATTRIBUTE + "ATTR_USE_LOCAL_DEBUG_SERVER", ""));
        assertEquals("http://localhost:1560/", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", ""));
        assertEquals("secret", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_PASSWORD", ""));
        assertEquals("demo", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_INFOBASE_ALIAS", ""));

        // Reading the configuration back restores the remote choice and the trimmed URL.
        tab.initializeFrom(configuration);
        assertTrue(radios.get(1).getSelection());
        assertEquals("http://localhost:1560/", texts.get(0).getText());

        useRemote(false);
        // Switching back to the default server removes the URL and alias attributes, not just
        // blanks them; the null default tells the two apart.
        assertNull(configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", (String)null));
        assertNull(configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_INFOBASE_ALIAS", (String)null));
        tab.initializeFrom(configuration);
        assertEquals("", texts.get(0).getText(), "no URL but for a remote server");
    }

    @Test
    void aRemoteServerNeedsACorrectUrlAndAnAlias()
    {
        useRemote(true);
        assertFalse(tab.isValid(configuration));
        // Each problem is followed by a line separator, so an empty URL and alias give both
        // messages in that order.
        assertEquals(
            Messages.DebugConnectionTab_Need_to_set_URL + NL + Messages.DebugConnectionTab_Need_to_set_infobase_alias
                + NL,
            tab.getErrorMessage());
        // A URL without a scheme is still rejected, while the alias message goes once an alias is
        // set.
        texts.get(0).setText("localhost:1560");
        texts.get(2).setText("demo");
        tab.performApply(configuration);
        assertFalse(tab.isValid(configuration));
        assertEquals(Messages.DebugConnectionTab_Incorrect_remote_URL + NL, tab.getErrorMessage());
    }
}
