/*
 * Supplies the debugger views with icons, text, colors, detail strings and editor routing for BSL
 * debug elements: breakpoints and their markers, client targets, threads, thread groups, stack
 * frames, variables, values and indexed partitions. getImage and getText test the element's type
 * in a fixed order and hand it to private helpers; value and variable text is delegated to
 * BslElementsLabelHelper with type information on. The constructor queues a UI-thread task that
 * fills inactiveForeground, and requiresUIThread reports true until both that color and the lazily
 * made OpenHelper exist. Overlay icons come from a lazily created LocalResourceManager that
 * dispose releases, while the injected module locator and configuration provider serve breakpoint
 * labels and editor inputs.
 */
package com._1c.g5.v8.dt.internal.debug.ui.model;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.common.ui.part.LocalFileEditorInput;
import com._1c.g5.v8.dt.core.platform.IConfigurationProvider;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslExceptionBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslLineBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.breakpoints.IBslRunToLineBreakpoint;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslArrayValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslEnumValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.debug.util.CrossReferenceFinder;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslIndexedVariablePartition;
import com._1c.g5.v8.dt.internal.debug.ui.variables.BslModuleVariablesContainer;
import com._1c.g5.v8.dt.md.ui.shared.MdUiSharedImages;
import com._1c.g5.v8.dt.metadata.mdclass.AbstractForm;
import com._1c.g5.v8.dt.metadata.mdclass.Configuration;
import com._1c.g5.v8.dt.metadata.mdclass.MdClassPackage;
import com._1c.g5.v8.dt.ui.util.Labeler;
import com._1c.g5.v8.dt.ui.util.OpenHelper;
import com.google.inject.Inject;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.debug.internal.ui.DebugPluginImages;
import org.eclipse.debug.internal.ui.IInternalDebugUIConstants;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugModelPresentationExtension;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The debug model presentation implementation. It is used in the Debug view to display the labels in tree hierarchy.
 * 
 */
@SuppressWarnings("restriction")
public class RuntimeDebugModelPresentation extends LabelProvider
    implements IDebugModelPresentation, IDebugModelPresentationExtension, IColorProvider
{
    /**
     * Editor id returned for file elements and for file or local-file editor inputs.
     */
    private static final String BSL_EDITOR_ID = "com._1c.g5.v8.dt.bsl.Bsl"; //$NON-NLS-1$

    /**
     * Maps a breakpoint marker's resource to a module proxy with its owner; used by getEditorInput
     * and getBreakpointText.
     */
    @Inject
    private IBslModuleLocator moduleLocator;

    /**
     * The number of configurations it reports decides how far the module path in breakpoint labels
     * extends.
     */
    @Inject
    private IConfigurationProvider configurationProvider;

    /**
     * Created on first use by getOpenHelper; requiresUIThread stays true while it is null.
     */
    private OpenHelper openHelper;

    /**
     * Holds the overlay icons built for conditional breakpoints and for frames whose isFantom is
     * true; created lazily and set back to null in dispose.
     */
    private ResourceManager resourceManager;

    /**
     * Filled later on the UI thread by init; until then getForeground returns null even for
     * disabled frames.
     */
    private Color inactiveForeground;

    /**
     * Creates new model presentation instance.
     */
    public RuntimeDebugModelPresentation()
    {
        // Only schedules the color lookup; the constructor returns before that task runs.
        init();
    }

    /*
     * Only used when a label provider that depends on element type is used - see Javadoc on interface.
     * 
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugModelPresentation#setAttribute(java.lang.String, java.lang.Object)
     */
    @Override
    public void setAttribute(String id, Object value)
    {
        // see interface Javadoc
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.BaseLabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element)
    {
        // Checks run in this order and the first match wins, so an element implementing several of
        // these interfaces gets the image of the earliest matching branch.
        try
        {
            if (element instanceof IBslLineBreakpoint)
            {
                IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)element;
                return getBslLineBreakpointImage(lineBreakpoint);
            }

            if (element instanceof IBslExceptionBreakpoint)
            {
                IBslExceptionBreakpoint exceptionBreakpoint = (IBslExceptionBreakpoint)element;
                return getBslExceptionBreakpointImage(exceptionBreakpoint);
            }

            if (element instanceof IRuntimeDebugTargetThread)
            {
                IRuntimeDebugTargetThread thread = (IRuntimeDebugTargetThread)element;
                return getRuntimeDebugTargetThreadImage(thread);
            }

            if (element instanceof IRuntimeDebugClientTarget)
            {
                IRuntimeDebugClientTarget target = (IRuntimeDebugClientTarget)element;
                return getRuntimeDebugTargetImage(target);
            }

            if (element instanceof IThreadGroup)
            {
                IThreadGroup session = (IThreadGroup)element;
                return getSessionThreadGroupImage(session);
            }

            if (element instanceof IBslVariable)
            {
                IBslVariable variable = (IBslVariable)element;
                return getBslVariableImage(variable);
            }

            if (element instanceof IBslValue)
            {
                IBslValue value = (IBslValue)element;
                return getBslValueImage(value);
            }

            if (element instanceof IBslStackFrame)
            {
                IBslStackFrame frame = (IBslStackFrame)element;
                return getBslStackFrameImage(frame);
            }
        }
        catch (CoreException e)
        {
            // Checked failures while reading breakpoint or value state are rethrown unchecked,
            // since this label provider method cannot declare them.
            throw new IllegalStateException(e);
        }
        // Elements of any other type get no image.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.BaseLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element)
    {
        try
        {
            // Partitions are tested first, so a partition is labelled by its name alone.
            if (element instanceof BslIndexedVariablePartition)
            {
                BslIndexedVariablePartition partition = (BslIndexedVariablePartition)element;
                return partition.getName();
            }

            if (element instanceof IBslBreakpoint)
            {
                IBslBreakpoint breakpoint = (IBslBreakpoint)element;
                return getBreakpointText(breakpoint);
            }

            // A marker is resolved through the breakpoint manager; a marker without a BSL
            // breakpoint falls through the later checks and ends with null.
            if (element instanceof IMarker)
            {
                final IMarker marker = (IMarker)element;
                final IBreakpoint breakpoint = getBreakpoint(marker);

                if (breakpoint instanceof IBslBreakpoint)
                {
                    return getBreakpointText((IBslBreakpoint)breakpoint);
                }
            }

            if (element instanceof IThreadGroup)
            {
                return ((IThreadGroup)element).getName();
            }
            else if (element instanceof IBslValue || element instanceof IBslVariable)
            {
                // Values and variables always include type information here, giving labels such as
                // "name = {type} value".
                return BslElementsLabelHelper.getText(element, true);
            }
        }
        catch (CoreException e)
        {
            throw new IllegalStateException(e);
        }
        // Unrecognised elements, and markers without a BSL breakpoint, produce no text.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugModelPresentation#computeDetail(org.eclipse.debug.core.model.IValue,
     * org.eclipse.debug.ui.IValueDetailListener)
     */
    @Override
    public void computeDetail(IValue value, IValueDetailListener listener)
    {
        // BSL values supply a separate detail string; any other value falls back to its value
        // string.
        String detail = ""; //$NON-NLS-1$
        try
        {
            if (value instanceof IBslValue)
            {
                detail = ((IBslValue)value).getDetailString();
            }
            else
            {
                detail = value.getValueString();
            }
        }
        catch (DebugException e)
        {
            // A failed read is rethrown unchecked, so the listener is not notified in that case.
            throw new IllegalStateException(e);
        }
        // The listener is called synchronously, on the thread that called computeDetail.
        listener.detailComputed(value, detail);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugModelPresentation#getEditorInput(java.lang.Object)
     */
    @Override
    public IEditorInput getEditorInput(Object element)
    {
        // File-backed elements open directly; a line breakpoint is routed to an editor for its
        // module's owner.
        if (element instanceof IFile)
        {
            return new FileEditorInput((IFile)element);
        }
        if (element instanceof LocalFileStorage)
        {
            LocalFileStorage fileStorage = (LocalFileStorage)element;
            return new LocalFileEditorInput(fileStorage);
        }
        if (element instanceof ILineBreakpoint)
        {
            ILineBreakpoint breakpoint = (ILineBreakpoint)element;

            // Without a module proxy for the marker's resource there is no editor input.
            Module moduleProxy = moduleLocator.getProxyModuleWithOwner(breakpoint.getMarker().getResource());
            if (moduleProxy == null)
            {
                return null;
            }

            // Modules owned by the configuration itself open as the marker's file; this cast
            // requires that resource to be an IFile.
            if (moduleProxy.getOwner() instanceof Configuration)
            {
                return new FileEditorInput((IFile)breakpoint.getMarker().getResource());
            }

            EObject object = moduleProxy.getOwner();
            // Other owners are opened through the feature that references the module, letting
            // OpenHelper build the owner's editor input on that feature; without an owner or such
            // a feature the method returns null.
            EStructuralFeature feature = object == null ? null : CrossReferenceFinder.findCrossReference(object, moduleProxy);
            if (object != null && feature != null)
            {
                return getOpenHelper().getEditorInput(object, feature, null);
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugModelPresentation#getEditorId(org.eclipse.ui.IEditorInput, java.lang.Object)
     */
    @Override
    public String getEditorId(IEditorInput input, Object element)
    {
        // Any file element or file-based input uses the BSL editor; for a line breakpoint
        // OpenHelper picks the id matching the input built in getEditorInput.
        if (element instanceof IFile || input instanceof IFileEditorInput || input instanceof LocalFileEditorInput)
        {
            return BSL_EDITOR_ID;
        }
        if (element instanceof ILineBreakpoint)
        {
            return getOpenHelper().getEditorId(input);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.IDebugModelPresentationExtension#requiresUIThread(java.lang.Object)
     */
    @Override
    public boolean requiresUIThread(Object element)
    {
        // UI thread is required until the SWT resources stored in fields are initialized
        return inactiveForeground == null || openHelper == null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IColorProvider#getForeground(java.lang.Object)
     */
    @Override
    public Color getForeground(Object element)
    {
        // Disabled frames are greyed out; null keeps the viewer's default color, which also
        // happens before init's task has run.
        if (element instanceof IBslStackFrame && !((IBslStackFrame)element).isEnabled())
        {
            return inactiveForeground;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
     */
    @Override
    public Color getBackground(Object element)
    {
        // nothing to do
        return null;
    }

    @Override
    public void dispose()
    {
        // Releases the overlay images; a later use creates the resource manager again.
        if (resourceManager != null)
        {
            resourceManager.dispose();
            resourceManager = null;
        }
        super.dispose();
    }

    private void init()
    {
        // asyncExec posts the lookup to the UI thread, so the presentation may be constructed off
        // that thread; the field is written later from the UI thread.
        Display.getDefault().asyncExec(() -> {
            inactiveForeground = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
        });
    }

    /**
     * Exception breakpoints are labelled by their message or as catching all exceptions; line and
     * run-to-line breakpoints are labelled by module name and line, with the method signature when
     * it is known.
     */
    private String getBreakpointText(IBslBreakpoint breakpoint) throws CoreException
    {
        if (breakpoint instanceof IBslExceptionBreakpoint)
        {
            IBslExceptionBreakpoint exceptionBreakpoint = (IBslExceptionBreakpoint)breakpoint;

            if (exceptionBreakpoint.isCatchAllExceptions())
            {
                return Messages.RuntimeDebugModelPresentation_All_exceptions;
            }
            return MessageFormat.format(Messages.RuntimeDebugModelPresentation_Exception_message__0,
                exceptionBreakpoint.getExceptionMessage());
        }

        IResource resource = breakpoint.getMarker().getResource();
        if (resource instanceof IWorkspaceRoot)
        {
            // No context information for this breakpoint
            return null;
        }

        Module moduleProxy = moduleLocator.getProxyModuleWithOwner(resource);

        // The module name is a dot-separated path from the module proxy that skips the common node
        // and leaves out the Configuration object.
        Labeler moduleNameLabeler = Labeler.path(moduleProxy, '.').skipCommonNode()
            .filter(object -> !(object instanceof Configuration));
        // With more than one configuration the path is cut after the project element, otherwise
        // before it.
        String moduleName = configurationProvider.getConfigurations().size() > 1
            ? moduleNameLabeler.stopAfter(IProject.class).label()
            : moduleNameLabeler.stopBefore(IProject.class).label();

        if (breakpoint instanceof IBslLineBreakpoint)
        {
            IBslLineBreakpoint lineBreakpoint = (IBslLineBreakpoint)breakpoint;
            String methodSignature = lineBreakpoint.getMethodSignature();
            // The format with a signature is used only when the breakpoint reports a method
            // signature.
            if (methodSignature != null)
            {
                return MessageFormat.format(Messages.RuntimeDebugModelPresentation_0__line__1__method_signature__2,
                    moduleName, lineBreakpoint.getLineNumber(), methodSignature);
            }
            return MessageFormat.format(Messages.RuntimeDebugModelPresentation_0__line__1, moduleName,
                lineBreakpoint.getLineNumber());
        }
        else if (breakpoint instanceof IBslRunToLineBreakpoint)
        {
            IBslRunToLineBreakpoint runToLineBreakpoint = (IBslRunToLineBreakpoint)breakpoint;
            // Run-to-line breakpoints reuse the line format, taking the line from getRunToLine.
            return MessageFormat.format(Messages.RuntimeDebugModelPresentation_0__line__1, moduleName,
                runToLineBreakpoint.getRunToLine());
        }
        // Any other breakpoint kind gets no text.
        return null;
    }

    private Image getBslVariableImage(IBslVariable variable) throws DebugException
    {
        // Partitions get the platform array-partition icon; module variable containers get the
        // metadata icon of their owner, with every AbstractForm shown as a basic form; other
        // variables, and containers without an owner, use their value's icon.
        if (variable instanceof BslIndexedVariablePartition)
        {
            return DebugPluginImages.getImage(IInternalDebugUIConstants.IMG_OBJS_ARRAY_PARTITION);
        }
        else if (variable instanceof BslModuleVariablesContainer)
        {
            EObject owner = ((BslModuleVariablesContainer)variable).getOwner();
            if (owner != null)
            {
                if (owner instanceof AbstractForm)
                {
                    return MdUiSharedImages.getMdClassImage(MdClassPackage.Literals.BASIC_FORM);
                }
                return MdUiSharedImages.getMdClassImage(owner.eClass());
            }
        }

        return getBslValueImage(variable.getValue());
    }

    /**
     * Array and enum values are checked before the generic type, so their own icons win; a type
     * not listed below falls back to the no-type icon.
     */
    private Image getBslValueImage(IBslValue value) throws DebugException
    {
        if (value instanceof IBslArrayValue)
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.ARRAY);
        }
        else if (value instanceof IBslEnumValue)
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.ENUM);
        }
        else
        {
            BslValueType valueType = value.getType();
            if (valueType == BslValueType.UNDEDINED)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_UNDEFINED);
            }
            else if (valueType == BslValueType.NULL)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_NULL);
            }
            else if (valueType == BslValueType.BOOLEAN)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_BOOLEAN);
            }
            else if (valueType == BslValueType.NUMBER)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_NUMBER);
            }
            else if (valueType == BslValueType.STRING)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_STRING);
            }
            else if (valueType == BslValueType.DATE)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_DATE);
            }
            else if (valueType == BslValueType.REFERENCE)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_REFERENCE);
            }
            else if (valueType == BslValueType.TYPE)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_TYPE);
            }
        }
        return DebugUiPlugin.getImage(DebugUiPlugin.IMG_TYPE_NO_TYPE);
    }

    private Image getRuntimeDebugTargetThreadImage(IRuntimeDebugTargetThread thread)
    {
        // Suspended is checked first, then terminated, then disconnected; a thread in none of
        // these states is shown as resumed.
        if (thread.isSuspended())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.RUNTIME_DEBUG_TARGET_SUSPENDED);
        }
        if (thread.isTerminated())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.RUNTIME_DEBUG_TARGET_TERMINATED);
        }
        if (thread.isDisconnected())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.RUNTIME_DEBUG_TARGET_DISCONNECTED);
        }
        return DebugUiPlugin.getImage(DebugUiPlugin.RUNTIME_DEBUG_TARGET_RESUMED);
    }

    private Image getBslLineBreakpointImage(IBslLineBreakpoint breakpoint) throws CoreException
    {
        // The base icon follows the enabled state; an enabled condition adds a top-left overlay
        // whose variant also follows the enabled state, so a disabled breakpoint with a condition
        // passes false.
        if (breakpoint.isEnabled())
        {
            if (breakpoint.isConditionEnabled())
            {
                return overlayCondition(DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_BREAKPOINT), true);
            }
            return DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_BREAKPOINT);
        }
        else
        {
            if (breakpoint.isConditionEnabled())
            {
                return overlayCondition(DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_BREAKPOINT_DISABLED), false);
            }
            return DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_BREAKPOINT_DISABLED);
        }
    }

    private Image getBslExceptionBreakpointImage(IBslExceptionBreakpoint breakpoint) throws CoreException
    {
        if (breakpoint.isEnabled())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.BREAKPOINT_EXC);
        }
        return DebugUiPlugin.getImage(DebugUiPlugin.BREAKPOINT_EXC_DISABLED);
    }

    private Image getRuntimeDebugTargetImage(IRuntimeDebugClientTarget target)
    {
        if (target.isSuspended())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.CONNECTION_SUSPENDED);
        }
        return DebugUiPlugin.getImage(DebugUiPlugin.CONNECTION);
    }

    private Image getSessionThreadGroupImage(IThreadGroup threadGroup)
    {
        if (threadGroup.isSuspended())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.SESSION_SUSPENDED);
        }
        return DebugUiPlugin.getImage(DebugUiPlugin.SESSION);
    }

    private Image getBslStackFrameImage(IBslStackFrame stackFrame)
    {
        // Enabled frames use the normal icon; disabled frames use the disabled icon, and a
        // disabled frame whose isFantom is true also gets the async overlay at the bottom right.
        if (stackFrame.isEnabled())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.STACKFRAME);
        }
        else if (!stackFrame.isFantom())
        {
            return DebugUiPlugin.getImage(DebugUiPlugin.STACKFRAME_DISABLED);
        }
        else
        {
            // The composed image is allocated through the resource manager and released when
            // dispose disposes that manager.
            return getResourceManager()
                .get(new DecorationOverlayIcon(
                    DebugUiPlugin.getImage(DebugUiPlugin.STACKFRAME_DISABLED),
                    DebugUiPlugin.getImageDescriptor(DebugUiPlugin.IMG_ASYNC),
                    IDecoration.BOTTOM_RIGHT));
        }
    }

    private Image overlayCondition(Image image, boolean conditionEnabled)
    {
        // The flag picks the active or disabled overlay, e.g. an enabled conditional breakpoint
        // passes true and gets IMG_CONDITIONAL_OVR.
        String conditionImageKey = conditionEnabled ? DebugUiPlugin.IMG_CONDITIONAL_OVR
            : DebugUiPlugin.IMG_CONDITIONAL_OVR_DISABLED;
        return getResourceManager()
            .get(new DecorationOverlayIcon(image, DebugUiPlugin.getImageDescriptor(conditionImageKey),
                IDecoration.TOP_LEFT));
    }

    private IBreakpoint getBreakpoint(IMarker markerElement)
    {
        // Returns the breakpoint registered for the marker, or null when none is registered.
        return DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(markerElement);
    }

    private ResourceManager getResourceManager()
    {
        if (resourceManager == null)
        {
            // Allocations are tracked locally on top of the shared JFace resources, so disposing
            // this manager frees only what this presentation allocated.
            resourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return resourceManager;
    }

    private OpenHelper getOpenHelper()
    {
        if (openHelper == null)
        {
            // Created on demand by getEditorInput or getEditorId; once set, requiresUIThread can
            // return false if the color is also ready.
            openHelper = new OpenHelper();
        }
        return openHelper;
    }
}
