/*
 * Tests the remote-runtime "debug" tab group against the workspace and infobase list that
 * LaunchTests prepares, with "Demo" as a configuration project. open() builds the group and checks
 * that it holds the connection tab plus CommonTab. It then creates and initializes the tab and
 * collects its combos, texts and radio buttons by position. The select and useAlias helpers send
 * selection events the way clicks do, so the tab's listeners run. The last test removes the
 * infobase-list property before building the group, which leaves a single tab that refuses
 * launching.
 */
package com._1c.g5.v8.dt.debug.ui.launchconfigurations;

import static com._1c.g5.v8.dt.debug.ui.tests.LaunchTests.ATTRIBUTE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.g5.v8.dt.debug.ui.tests.LaunchTests;
import com._1c.g5.v8.dt.stubs.platform.InfobaseManager;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The remote-runtime tab group, its connection tab and their rules. */
@SuppressWarnings("restriction")
class RemoteRuntimeTabGroupTest
{
    private static final String NL = System.lineSeparator();

    private Shell shell;
    private ILaunchConfigurationWorkingCopy configuration;
    private RemoteDebugConnectionTab tab;
    private List<Combo> combos;
    private List<Text> texts;
    private List<Button> buttons;

    @BeforeEach
    void setUp() throws Exception
    {
        LaunchTests.setUp();
        // The second argument marks a configuration project; the first test adds one without it
        // and expects it to be left out.
        LaunchTests.project("Demo", true);
        shell = new Shell();
        // A new working copy per test, built before any tab reads it.
        configuration = LaunchTests.type(LaunchTests.REMOTE_RUNTIME).newInstance(null, "attach");
    }

    @AfterEach
    void tearDown() throws Exception
    {
        shell.dispose();
        // Pairs with LaunchTests.setUp in setUp.
        LaunchTests.tearDown();
    }

    private ILaunchConfigurationTab[] tabs() throws Exception
    {
        // A fresh group on each call, so each test sees the tabs as they are built for the current
        // infobase setup.
        ILaunchConfigurationTabGroup group = LaunchConfigurationPresentationManager.getDefault()
            .getTabGroup(LaunchTests.type(LaunchTests.REMOTE_RUNTIME), "debug");
        group.createTabs(null, "debug");
        return group.getTabs();
    }

    private void open() throws Exception
    {
        ILaunchConfigurationTab[] tabs = tabs();
        assertEquals(2, tabs.length);
        assertInstanceOf(CommonTab.class, tabs[1]);
        tab = (RemoteDebugConnectionTab)tabs[0];
        tab.createControl(shell);
        tab.setDefaults(configuration);
        tab.initializeFrom(configuration);
        combos = LaunchTests.find(shell, Combo.class); // project, infobase
        texts = LaunchTests.find(shell, Text.class); // alias, URL, password
        // Only radio buttons are kept: index 0 chooses an infobase and index 1 an alias, as
        // useAlias relies on.
        buttons = LaunchTests.find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).toList();
    }

    private static void select(Combo combo, String item)
    {
        // If the item is absent, indexOf gives -1, which Combo.select ignores, yet listeners are
        // still notified.
        combo.select(List.of(combo.getItems()).indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    private void useAlias(boolean alias)
    {
        buttons.get(0).setSelection(!alias);
        buttons.get(1).setSelection(alias);
        buttons.get(alias ? 1 : 0).notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void choosingTheProjectSelectsItsInfobaseAndTheTabWritesAndReadsTheConfiguration() throws Exception
    {
        LaunchTests.project("Plain", false);
        open();
        assertTrue(List.of(combos.get(0).getItems()).contains("Demo"));
        assertFalse(List.of(combos.get(0).getItems()).contains("Plain"), "only configuration projects");
        // Of the listed infobases only "Demo" is offered for designing.
        assertEquals(List.of("Demo"), List.of(combos.get(1).getItems()), "only designable infobases");
        select(combos.get(0), "Demo");
        // Choosing the project fills the infobase combo with the project's associated infobase.
        assertEquals("Demo", combos.get(1).getText(), "the project's associated infobase");
        texts.get(1).setText("http://localhost:1550/");
        texts.get(2).setText("secret");
        assertTrue(tab.isValid(configuration));
        tab.performApply(configuration);
        assertEquals("Demo", configuration.getAttribute(ATTRIBUTE + "ATTR_PROJECT_NAME", ""));
        assertEquals(LaunchTests.INFOBASE, configuration.getAttribute(ATTRIBUTE + "ATTR_INFOBASE_UUID", ""));
        assertEquals("http://localhost:1550/", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_URL", ""));
        assertEquals("secret", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_SERVER_PASSWORD", ""));

        // Switching to the alias writes it and removes the infobase id, while the project choice
        // survives a reload.
        useAlias(true);
        texts.get(0).setText("demo");
        tab.performApply(configuration);
        assertEquals("demo", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_INFOBASE_ALIAS", ""));
        assertNull(configuration.getAttribute(ATTRIBUTE + "ATTR_INFOBASE_UUID", (String)null));
        tab.initializeFrom(configuration);
        assertTrue(buttons.get(1).getSelection());
        assertEquals("demo", texts.get(0).getText());
        assertEquals("Demo", combos.get(0).getText());
    }

    @Test
    void showingTheConfigurationAgainKeepsItsStoredInfobaseOrAlias() throws Exception
    {
        String archive = "2d3e4f50-0000-4000-8000-000000000002";
        // Appends a second infobase section to the stub list file named by the system property, so
        // "Archive" exists but is not the project's own infobase.
        Files.writeString(Path.of(System.getProperty(InfobaseManager.LIST_PROPERTY)),
            "[Archive]\nConnect=File=\"archive\";\nID=" + archive + "\n", StandardOpenOption.APPEND);
        configuration.setAttribute(ATTRIBUTE + "ATTR_PROJECT_NAME", "Demo");
        configuration.setAttribute(ATTRIBUTE + "ATTR_INFOBASE_UUID", archive);
        open();
        // as the platform's launch dialog: each update applies the tab, activated() initializes it again
        tab.setLaunchConfigurationDialog((ILaunchConfigurationDialog)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ILaunchConfigurationDialog.class }, (proxy, method, args) -> {
                // The proxy answers every call with null and only reacts to updateButtons,
                // applying the tab at once as the dialog would.
                if (method.getName().equals("updateButtons"))
                {
                    tab.performApply(configuration);
                }
                return null;
            }));
        tab.activated(configuration);
        // Re-initializing keeps the stored infobase rather than replacing it with the project's
        // own, even though every update writes back.
        assertEquals("Archive", combos.get(1).getText());
        assertEquals(archive, configuration.getAttribute(ATTRIBUTE + "ATTR_INFOBASE_UUID", ""));

        // With only an alias stored, activation selects the alias radio and leaves the alias
        // unchanged.
        configuration.setAttribute(ATTRIBUTE + "ATTR_INFOBASE_UUID", (String)null);
        configuration.setAttribute(ATTRIBUTE + "ATTR_DEBUG_INFOBASE_ALIAS", "shop_alias");
        tab.activated(configuration);
        assertTrue(buttons.get(1).getSelection());
        assertEquals("shop_alias", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_INFOBASE_ALIAS", ""));
    }

    @Test
    void validationReportsTheUrlAndTheInfobaseOrAlias() throws Exception
    {
        open();
        assertFalse(tab.isValid(configuration));
        // An empty configuration reports the URL message with a line separator, followed by the
        // infobase message without one.
        assertEquals(Messages.RemoteDebugConnectionTab_Empty_URL + NL
            + Messages.RemoteDebugConnectionTab_Specify_infobase_to_debug, tab.getErrorMessage());
        // A URL without a scheme fails alone once an infobase is chosen.
        texts.get(1).setText("localhost:1550");
        select(combos.get(1), "Demo");
        assertFalse(tab.isValid(configuration));
        assertEquals(Messages.RemoteDebugConnectionTab_Incorrect_remote_URL + NL, tab.getErrorMessage());
        texts.get(1).setText("http://localhost:1550/");
        useAlias(true);
        assertFalse(tab.isValid(configuration));
        assertEquals(Messages.RemoteDebugConnectionTab_Specify_infobase_alias_to_debug, tab.getErrorMessage());
        // A blank alias counts as valid, and applying it stores "DefAlias" in its place.
        texts.get(0).setText(" ");
        assertTrue(tab.isValid(configuration));
        tab.performApply(configuration);
        assertEquals("DefAlias", configuration.getAttribute(ATTRIBUTE + "ATTR_DEBUG_INFOBASE_ALIAS", ""));
    }

    @Test
    void withoutInfobasePersistenceOnlyTheUnsupportedTabBlocksLaunching() throws Exception
    {
        // Without the infobase-list property the group holds a single tab, which is never valid
        // and reports the unsupported-OS message.
        System.clearProperty(InfobaseManager.LIST_PROPERTY);
        ILaunchConfigurationTab[] tabs = tabs();
        assertEquals(1, tabs.length);
        assertFalse(tabs[0].isValid(configuration));
        assertEquals(Messages.UnsupportedLaunchTab_Launching_is_unsupported_on_the_current_OS,
            tabs[0].getErrorMessage());
    }
}
