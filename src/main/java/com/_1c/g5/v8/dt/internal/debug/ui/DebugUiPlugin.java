package com._1c.g5.v8.dt.internal.debug.ui;

import com._1c.g5.v8.dt.core.lifecycle.CoreServiceLifecycleUtils;
import com._1c.g5.v8.dt.internal.debug.ui.breakpoints.BslBreakpointManager;
import com._1c.g5.v8.dt.internal.debug.ui.inlinedebug.InlineDebuggerService;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslValueReevaluationService;
import com._1c.g5.wiring.InjectorAwareServiceRegistrator;
import com._1c.g5.wiring.ServiceInitialization;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Platform plug-in life cycle class.
 *
 *
 */
public class DebugUiPlugin
    extends AbstractUIPlugin
{

    /**
     * Plug-in ID.
     */
    public static final String ID = "com._1c.g5.v8.dt.debug.ui"; //$NON-NLS-1$

    /**
     * Folder segments inserted between the plug-in ID and a file name to form image keys;
     * createImageDescriptorFromKey strips the ID and prefixes "/icons", so each key must mirror
     * the bundle's icon layout.
     */
    public static final String T_OBJ16 = "/obj16/"; //$NON-NLS-1$
    public static final String T_DLCL16 = "/dlcl16/"; //$NON-NLS-1$
    public static final String T_DTOOL16 = "/dtool16/"; //$NON-NLS-1$
    public static final String T_ELCL16 = "/elcl16/"; //$NON-NLS-1$
    public static final String T_ETOOL16 = "/etool16/"; //$NON-NLS-1$
    public static final String T_VIEW16 = "/eview16/"; //$NON-NLS-1$
    public static final String T_OVR16 = "/ovr16/"; //$NON-NLS-1$

    /**
     * Each key doubles as the registry name and the icon path. For example ID + "/obj16/" +
     * "array.png" resolves to "/icons/obj16/array.png" inside this bundle.
     */
    public static final String ARRAY = ID + T_OBJ16 + "array.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_EXC_DISABLED = ID + T_OBJ16 + "brkp_exc_d.png"; //$NON-NLS-1$
    public static final String BREAKPOINT_EXC = ID + T_OBJ16 + "brkp_exc.png"; //$NON-NLS-1$
    public static final String CONNECTION = ID + T_OBJ16 + "connection_p.png"; //$NON-NLS-1$
    public static final String CONNECTION_SUSPENDED = ID + T_OBJ16 + "connection_s.png"; //$NON-NLS-1$
    public static final String DEBUG_AREA = ID + T_OBJ16 + "debug_area.png"; //$NON-NLS-1$
    public static final String DEBUG_CONFIGURATION = ID + T_OBJ16 + "debug_configuration.png"; //$NON-NLS-1$
    public static final String DEBUG_CONNECTION = ID + T_OBJ16 + "debug_connection.png"; //$NON-NLS-1$
    public static final String ENUM = ID + T_OBJ16 + "enum.png"; //$NON-NLS-1$
    public static final String STACKFRAME_DISABLED = ID + T_OBJ16 + "stackframe_d.png"; //$NON-NLS-1$
    public static final String STACKFRAME = ID + T_OBJ16 + "stackframe.png"; //$NON-NLS-1$
    public static final String SESSION = ID + T_OBJ16 + "session.png"; //$NON-NLS-1$
    public static final String SESSION_RESUMED = ID + T_OBJ16 + "session_p.png"; //$NON-NLS-1$
    public static final String SESSION_SUSPENDED = ID + T_OBJ16 + "session_s.png"; //$NON-NLS-1$

    public static final String RUNTIME_DEBUG_TARGET = ID + T_OBJ16 + "runtime_debug_target_big.png"; //$NON-NLS-1$
    public static final String RUNTIME_DEBUG_TARGET_RESUMED = ID + T_OBJ16 + "runtime_debug_target_p.png"; //$NON-NLS-1$
    public static final String RUNTIME_DEBUG_TARGET_SUSPENDED = ID + T_OBJ16 + "runtime_debug_target_s.png"; //$NON-NLS-1$
    public static final String RUNTIME_DEBUG_TARGET_DISCONNECTED = ID + T_OBJ16
        + "runtime_debug_target_disconnected.png"; //$NON-NLS-1$
    public static final String RUNTIME_DEBUG_TARGET_TERMINATED = ID + T_OBJ16 + "runtime_debug_target_t.png"; //$NON-NLS-1$

    /**
     * Enabled and disabled variants share one file name and differ only in folder, elcl16 versus
     * dlcl16.
     */
    public static final String CONNECT = ID + T_ELCL16 + "connect_co.gif"; //$NON-NLS-1$
    public static final String CONNECT_DISABLED = ID + T_DLCL16 + "connect_co.gif"; //$NON-NLS-1$

    public static final String IMG_LINK_WITH_SOURCE = ID + T_OBJ16 + "synced_obj.gif"; //$NON-NLS-1$

    public static final String IMG_WATCH_EXPRESSION = ID + T_ETOOL16 + "watch_exp.gif"; //$NON-NLS-1$
    public static final String IMG_WATCH_EXPRESSION_DISABLED = ID + T_DTOOL16 + "watch_exp.gif"; //$NON-NLS-1$

    public static final String IMG_TYPE_BOOLEAN = ID + T_OBJ16 + "type_boolean.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_DATE = ID + T_OBJ16 + "type_date.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_NULL = ID + T_OBJ16 + "type_null.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_NUMBER = ID + T_OBJ16 + "type_number.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_REFERENCE = ID + T_OBJ16 + "type_reference.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_STRING = ID + T_OBJ16 + "type_string.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_TYPE = ID + T_OBJ16 + "type_type.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_UNDEFINED = ID + T_OBJ16 + "type_undefined.png"; //$NON-NLS-1$
    public static final String IMG_TYPE_NO_TYPE = ID + T_OBJ16 + "type_no_type.png"; //$NON-NLS-1$

    public static final String IMG_DEBUG_SERVER_TAB = ID + T_VIEW16 + "debug_server_tab.png"; //$NON-NLS-1$

    public static final String IMG_CONDITIONAL_OVR = ID + T_OVR16 + "conditional_ovr.gif"; //$NON-NLS-1$
    public static final String IMG_CONDITIONAL_OVR_DISABLED = ID + T_OVR16 + "conditional_ovr_disabled.gif"; //$NON-NLS-1$

    // Tasks overlays
    public static final String IMG_ASYNC = ID + T_OVR16 + "async.png"; //$NON-NLS-1$

    /**
     * Root folder prepended to the part of an image key that follows the plug-in ID.
     */
    private static final String ICONS_PATH = "/icons"; //$NON-NLS-1$

    /**
     * Set in start and cleared in stop; the static helpers below dereference it, so they must only
     * run while the bundle is active.
     */
    private static DebugUiPlugin plugin;

    private Injector injector;

    private InjectorAwareServiceRegistrator registrator;

    /**
     * Returns the singleton instance of this plug-in.
     *
     * @return the singleton instance of this plug-in
     */
    public static DebugUiPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Returns the image registered in the plug-in image registry under the given name.
     *
     * @param name the name of image
     * @return {@link Image}
     */
    public static Image getImage(String name)
    {
        // Throws NullPointerException if called before start or after stop, because plugin is null
        // then.
        return plugin.getImageRegistry().get(name);
    }

    /**
     * Returns an image descriptor for the given image.
     *
     * @param name the image name
     * @return {@link ImageDescriptor}
     */
    public static ImageDescriptor getImageDescriptor(String name)
    {
        return plugin.getImageRegistry().getDescriptor(name);
    }

    /**
     * Log provided status into debug plug-in log.
     *
     * @param status the status to log
     */
    public static void log(IStatus status)
    {
        getDefault().getLog().log(status);
    }

    /**
     * Log provided throwable into debug plug-in log. See
     * {@link IStatus#getException()} for more information.
     *
     * @param throwable the throwable to log
     */
    public static void log(Throwable throwable)
    {
        // A CoreException that wraps a cause is logged with that cause instead, so the log shows
        // the underlying stack trace rather than the wrapper.
        if (throwable instanceof CoreException)
        {
            CoreException coreException = (CoreException)throwable;
            IStatus status = coreException.getStatus();
            if (status.getException() != null)
            {
                throwable = status.getException();
            }
        }
        IStatus status =
            new Status(IStatus.ERROR, ID, Messages.DebugUIPlugin_Internal_error, throwable);
        log(status);
    }

    /**
     * Creates {@link IStatus} object with {@link IStatus#getMessage()} set to
     * provided <code>message</code> and severity set to {@link IStatus#ERROR}
     *
     * @param message the status message
     * @return the error status
     */
    public static IStatus createErrorStatus(String message)
    {
        return new Status(IStatus.ERROR, ID, 0, message, null);
    }

    /**
     * Creates {@link IStatus} object with {@link IStatus#getMessage()} set to
     * provided <code>message</code>, severity set to {@link IStatus#ERROR} and
     * {@link IStatus#getException()} set to provided <code>throwable</code>
     *
     * @param message the status message
     * @param throwable the status exception
     * @return the error status
     */
    public static IStatus createErrorStatus(String message, Throwable throwable)
    {
        return new Status(IStatus.ERROR, ID, 0, message, throwable);
    }

    /**
     * Renders the modifier keys (e.g. {@link org.eclipse.swt.SWT#MOD1}) with no natural key through
     * the platform formatter and appends the description directly, with no separator.
     */
    public static final String formatKeyBindingString(int key, String clickDescription)
    {
        return new StringBuilder(KeyStroke.getInstance(key, 0).format()).append(clickDescription).toString();
    }

    public static IWorkbenchPage getActivePage()
    {
        IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Null when no workbench window is active, for example while a non-workbench shell has
        // focus or during shutdown.
        return w == null ? null : w.getActivePage();
    }

    public static IWorkbenchPart getActivePart()
    {
        IWorkbenchPage page = getActivePage();
        return page == null ? null : page.getActivePart();
    }

    /**
     * Falls back to the first open workbench window when none is active; returns null only when no
     * window exists at all.
     */
    public static Shell getShell()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null)
        {
            IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
            if (windows.length > 0)
            {
                return windows[0].getShell();
            }
        }
        else
        {
            return window.getShell();
        }
        return null;
    }

    /**
     * Initialize the image registry by declaring all of the required graphics. This
     * involves creating image descriptors of all the required graphics, and then
     * associating each of those descriptors with the associated image file in the
     * correct image registry. The image file is looked up in the bundle's
     * "/icons" directory.
     *
     * @param reg {@link ImageRegistry} to add images to
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg)
    {
        // obj16
        reg.put(ARRAY, createImageDescriptorFromKey(ARRAY));
        reg.put(BREAKPOINT_EXC_DISABLED, createImageDescriptorFromKey(BREAKPOINT_EXC_DISABLED));
        reg.put(BREAKPOINT_EXC, createImageDescriptorFromKey(BREAKPOINT_EXC));
        reg.put(CONNECTION, createImageDescriptorFromKey(CONNECTION));
        reg.put(CONNECTION_SUSPENDED, createImageDescriptorFromKey(CONNECTION_SUSPENDED));
        reg.put(DEBUG_AREA, createImageDescriptorFromKey(DEBUG_AREA));
        reg.put(DEBUG_CONFIGURATION, createImageDescriptorFromKey(DEBUG_CONFIGURATION));
        reg.put(DEBUG_CONNECTION, createImageDescriptorFromKey(DEBUG_CONNECTION));
        reg.put(ENUM, createImageDescriptorFromKey(ENUM));
        reg.put(STACKFRAME_DISABLED, createImageDescriptorFromKey(STACKFRAME_DISABLED));
        reg.put(STACKFRAME, createImageDescriptorFromKey(STACKFRAME));
        reg.put(SESSION, createImageDescriptorFromKey(SESSION));
        reg.put(SESSION_RESUMED, createImageDescriptorFromKey(SESSION_RESUMED));
        reg.put(SESSION_SUSPENDED, createImageDescriptorFromKey(SESSION_SUSPENDED));

        reg.put(RUNTIME_DEBUG_TARGET, createImageDescriptorFromKey(RUNTIME_DEBUG_TARGET));
        reg.put(RUNTIME_DEBUG_TARGET_RESUMED,
            createImageDescriptorFromKey(RUNTIME_DEBUG_TARGET_RESUMED));
        reg.put(RUNTIME_DEBUG_TARGET_SUSPENDED,
            createImageDescriptorFromKey(RUNTIME_DEBUG_TARGET_SUSPENDED));
        reg.put(RUNTIME_DEBUG_TARGET_DISCONNECTED,
            createImageDescriptorFromKey(RUNTIME_DEBUG_TARGET_DISCONNECTED));
        reg.put(RUNTIME_DEBUG_TARGET_TERMINATED,
            createImageDescriptorFromKey(RUNTIME_DEBUG_TARGET_TERMINATED));

        // elcl16
        reg.put(CONNECT, createImageDescriptorFromKey(CONNECT));

        // dlcl16
        reg.put(CONNECT_DISABLED, createImageDescriptorFromKey(CONNECT_DISABLED));

        // obj16
        reg.put(IMG_LINK_WITH_SOURCE, createImageDescriptorFromKey(IMG_LINK_WITH_SOURCE));

        // etool16
        reg.put(IMG_WATCH_EXPRESSION, createImageDescriptorFromKey(IMG_WATCH_EXPRESSION));

        // dtool16
        reg.put(IMG_WATCH_EXPRESSION_DISABLED,
            createImageDescriptorFromKey(IMG_WATCH_EXPRESSION_DISABLED));

        // obj16
        reg.put(IMG_TYPE_BOOLEAN, createImageDescriptorFromKey(IMG_TYPE_BOOLEAN));
        reg.put(IMG_TYPE_DATE, createImageDescriptorFromKey(IMG_TYPE_DATE));
        reg.put(IMG_TYPE_NULL, createImageDescriptorFromKey(IMG_TYPE_NULL));
        reg.put(IMG_TYPE_NUMBER, createImageDescriptorFromKey(IMG_TYPE_NUMBER));
        reg.put(IMG_TYPE_REFERENCE, createImageDescriptorFromKey(IMG_TYPE_REFERENCE));
        reg.put(IMG_TYPE_STRING, createImageDescriptorFromKey(IMG_TYPE_STRING));
        reg.put(IMG_TYPE_TYPE, createImageDescriptorFromKey(IMG_TYPE_TYPE));
        reg.put(IMG_TYPE_UNDEFINED, createImageDescriptorFromKey(IMG_TYPE_UNDEFINED));
        reg.put(IMG_TYPE_NO_TYPE, createImageDescriptorFromKey(IMG_TYPE_NO_TYPE));

        // eview16
        reg.put(IMG_DEBUG_SERVER_TAB, createImageDescriptorFromKey(IMG_DEBUG_SERVER_TAB));

        // ovr16
        reg.put(IMG_CONDITIONAL_OVR, createImageDescriptorFromKey(IMG_CONDITIONAL_OVR));
        reg.put(IMG_CONDITIONAL_OVR_DISABLED,
            createImageDescriptorFromKey(IMG_CONDITIONAL_OVR_DISABLED));

        // Task overlay
        reg.put(IMG_ASYNC, createImageDescriptorFromKey(IMG_ASYNC));

        // Registering after the debug images keeps the base class behaviour that subclasses of
        // AbstractUIPlugin expect.
        super.initializeImageRegistry(reg);
    }

    /**
     * Creates an image descriptor for the specified image file.
     *
     * @param imageKey image key, starting with the plug-in ID
     * @return the image descriptor
     */
    private static ImageDescriptor createImageDescriptorFromKey(String imageKey)
    {
        // Requires imageKey to start with ID; the remainder, e.g. "/obj16/enum.png", becomes
        // "/icons/obj16/enum.png".
        String pathSuffix = ICONS_PATH + imageKey.substring(ID.length());
        return AbstractUIPlugin.imageDescriptorFromPlugin(ID, pathSuffix);
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception
    {
        super.start(bundleContext);
        // Published right after super.start so the static helpers work before the managed services
        // start.
        plugin = this;

        registrator = new InjectorAwareServiceRegistrator(bundleContext, this::getInjector);
        // Activation is deferred through ServiceInitialization rather than run inline; the
        // injector is built lazily on first use by the registrator.
        ServiceInitialization.schedule(() -> {
			registrator.activateManagedService(BslBreakpointManager.class);
			registrator.activateManagedService(BslValueReevaluationService.class);
			registrator.activateManagedService(InlineDebuggerService.class);
		});
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception
    {
        // Default contexts are stopped before plugin is cleared, so code that runs during their
        // shutdown can still log through getDefault.
        CoreServiceLifecycleUtils.stopDefaultContexts();
        plugin = null;
        super.stop(bundleContext);
        // Runs after super.stop; registrator is set only by start, so stop without a prior start
        // fails here.
        registrator.deactivateManagedServices(this);
    }

    /**
     * Synchronized so concurrent first callers, such as scheduled activation and other threads,
     * share one injector instead of each building one.
     */
    synchronized Injector getInjector()
    {
        if (injector == null)
        {
            return injector = createInjector();
        }
        return injector;
    }

    private Injector createInjector()
    {
        try
        {
            return Guice.createInjector(new DebugUiModule(), new ExternalDependenciesModule(this));
        }
        catch (Exception e)
        {
            String msg = MessageFormat.format("Failed to create injector for {0}", getBundle().getSymbolicName()); //$NON-NLS-1$
            DebugUiPlugin.log(DebugUiPlugin.createErrorStatus(msg, e));
            // The failure is logged first and then rethrown, so callers of getInjector fail rather
            // than receive null.
            throw new RuntimeException(msg, e);
        }
    }

}
