package com._1c.g5.v8.dt.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** Proves the harness: the tests run inside the started IDE, in the plug-in, on the UI thread. */
class HarnessSmokeTest {

    @Test
    void pluginBundleIsInstalledAndResolved() {
        Bundle bundle = FrameworkUtil.getBundle(HarnessSmokeTest.class);
        assertNotNull(bundle, "loaded by an OSGi bundle");
        assertEquals("com._1c.g5.v8.dt.debug.ui", bundle.getSymbolicName());
        assertNotEquals(Bundle.INSTALLED, bundle.getState(), "the plug-in resolved");
    }

    @Test
    void everyBundleOfTheIdeResolves() {
        String unresolved = Stream.of(FrameworkUtil.getBundle(HarnessSmokeTest.class).getBundleContext().getBundles())
                .filter(b -> b.getState() == Bundle.INSTALLED)
                .map(Bundle::getSymbolicName)
                .collect(Collectors.joining(", "));
        assertEquals("", unresolved, "bundles that did not resolve");
    }

    @Test
    void workbenchIsRunningAndTestsRunOnTheUiThread() {
        assertTrue(PlatformUI.isWorkbenchRunning());
        assertNotNull(Display.getCurrent(), "on the UI thread");
        assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
    }

    @Test
    void waitUntilSpinsTheEventLoop() {
        Shell shell = new Shell(Display.getCurrent());
        try {
            boolean[] ran = { false };
            Display.getCurrent().asyncExec(() -> ran[0] = true);
            UiTestUtil.waitUntil(() -> ran[0]);
        } finally {
            shell.dispose();
        }
    }
}
