/* Stand-in (stubs/): a stack frame of the stand-in runtime (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.debug.core.model.IBslModuleLocator;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.evaluation.EvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationChain;
import com._1c.g5.v8.dt.debug.core.model.evaluation.IEvaluationRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.emf.common.util.URI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * A frame of the stop a thread is suspended at: a line of a module file of the workspace, with the locals,
 * module variables and module properties the description gives.
 */
final class RuntimeFrame
    extends RuntimeElement
    implements IBslStackFrame
{
    /**
     * The module of a frame: its owner's and module property's UUIDs, stable per module file (per frame name for
     * an external object's frame, which has no file), and its project.
     */
    static final class Reference
        implements IFrameReference
    {
        final IFile file;
        private final String key;

        Reference(IFile file, String key)
        {
            this.file = file;
            this.key = key;
        }

        @Override
        public UUID getParentUuid()
        {
            return uuid("owner:" + key); //$NON-NLS-1$
        }

        @Override
        public UUID getPropertyUuid()
        {
            return uuid("module:" + key); //$NON-NLS-1$
        }

        @Override
        public IProject getProject()
        {
            return file == null ? null : file.getProject();
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj instanceof Reference && ((Reference)obj).key.equals(key);
        }

        @Override
        public int hashCode()
        {
            return key.hashCode();
        }
    }

    private final RuntimeThread thread;
    private final RuntimeDescription.FrameData data;
    private final Reference reference;
    private RuntimeVariable[] locals;
    private RuntimeVariable[] moduleVariables;
    private RuntimeVariable[] moduleProperties;

    RuntimeFrame(RuntimeThread thread, RuntimeDescription.FrameData data)
    {
        super(thread.getDebugTarget());
        this.thread = thread;
        this.data = data;
        IFile file = data.module() == null ? null
            : ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(data.module()));
        reference = new Reference(file, file == null ? data.name() : file.getFullPath().toString());
    }

    static UUID uuid(String text)
    {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The module of a file, from the BSL language's module locator: the seam to the BSL model, which answers
     * null while no locator is registered.
     */
    static Module findModule(IFile file)
    {
        BundleContext context = FrameworkUtil.getBundle(RuntimeFrame.class).getBundleContext();
        ServiceReference<IBslModuleLocator> service =
            context == null ? null : context.getServiceReference(IBslModuleLocator.class);
        IBslModuleLocator locator = service == null ? null : context.getService(service);
        try
        {
            return locator == null ? null : locator.getProxyModuleWithOwner(file);
        }
        finally
        {
            if (locator != null)
            {
                context.ungetService(service);
            }
        }
    }

    /** The variables of a scope of the frame: the locals, module variables or module properties. */
    private RuntimeVariable[] variables(Map<String, Node> scope)
    {
        List<RuntimeVariable> result = new ArrayList<>();
        if (scope != null)
        {
            synchronized (getDebugTarget())
            {
                scope.keySet().forEach(name -> result.add(
                    new RuntimeVariable(this, false, RuntimeVariable.Slot.of(scope, name), name, name)));
            }
        }
        return result.toArray(new RuntimeVariable[0]);
    }

    /** Resolves a top-level name (case-insensitive, as BSL): a local, a module variable, a module property. */
    RuntimeVariable.Slot findVariable(String name)
    {
        for (Map<String, Node> scope : List.of(data.locals(), nonNull(data.moduleVariables()),
            nonNull(data.moduleProperties())))
        {
            for (String key : scope.keySet())
            {
                if (key.equalsIgnoreCase(name))
                {
                    return RuntimeVariable.Slot.of(scope, key);
                }
            }
        }
        return null;
    }

    private static Map<String, Node> nonNull(Map<String, Node> scope)
    {
        return scope == null ? Map.of() : scope;
    }

    boolean isCurrent()
    {
        return thread.isCurrent(this);
    }

    @Override
    public synchronized RuntimeVariable[] getVariables()
    {
        if (locals == null)
        {
            locals = variables(data.locals());
        }
        return locals.clone(); // a copy: a view may reorder what it gets
    }

    @Override
    public boolean hasVariables()
    {
        return isEnabled();
    }

    @Override
    public boolean hasModuleVariables()
    {
        return data.moduleVariables() != null;
    }

    @Override
    public synchronized RuntimeVariable[] getModuleVariables()
    {
        if (moduleVariables == null)
        {
            moduleVariables = variables(data.moduleVariables());
        }
        return moduleVariables;
    }

    @Override
    public boolean hasModuleProperties()
    {
        return data.moduleProperties() != null;
    }

    @Override
    public synchronized RuntimeVariable[] getModuleProperties()
    {
        if (moduleProperties == null)
        {
            moduleProperties = variables(data.moduleProperties());
        }
        return moduleProperties;
    }

    /**
     * Evaluates the variables the views have asked for again, after a change in the session: null when the views
     * have none or the thread has left the frame.
     */
    @Override
    public IEvaluationChain reevaluateVariables()
    {
        List<RuntimeVariable> shown = new ArrayList<>();
        synchronized (this)
        {
            for (RuntimeVariable[] scope : new RuntimeVariable[][] { locals, moduleVariables, moduleProperties })
            {
                shown.addAll(scope == null ? List.of() : List.of(scope));
            }
        }
        if (shown.isEmpty() || !isCurrent())
        {
            return null;
        }
        shown.forEach(variable -> variable.getValue().setPending(true));
        return new EvaluationChain(this, new IEvaluationRequest[] { () -> {
            shown.forEach(RuntimeVariable::refresh);
            return this;
        } });
    }

    @Override
    public URI getSource()
    {
        return data.module() == null ? null : URI.createPlatformResourceURI(data.module(), true);
    }

    @Override
    public String getSignature()
    {
        return data.signature();
    }

    @Override
    public Module getModule()
    {
        return findModule(reference.file);
    }

    @Override
    public boolean isEnabled()
    {
        return data.enabled();
    }

    @Override
    public boolean isFantom()
    {
        return data.fantom();
    }

    @Override
    public Reference getReference()
    {
        return reference;
    }

    @Override
    public IThread getThread()
    {
        return thread;
    }

    @Override
    public int getLineNumber()
    {
        return data.line();
    }

    @Override
    public int getCharStart()
    {
        return -1;
    }

    @Override
    public int getCharEnd()
    {
        return -1;
    }

    /** The frame's name and line, such as "CommonModule.Util.Module.Calc line: 12". */
    @Override
    public String getName()
    {
        return (data.name().isEmpty() ? data.module() : data.name()) + " line: " + data.line(); //$NON-NLS-1$
    }

    @Override
    public IRegisterGroup[] getRegisterGroups()
    {
        return new IRegisterGroup[0];
    }

    @Override
    public boolean hasRegisterGroups()
    {
        return false;
    }

    @Override
    public boolean canStepInto()
    {
        return thread.canStepInto();
    }

    @Override
    public boolean canStepOver()
    {
        return thread.canStepOver();
    }

    @Override
    public boolean canStepReturn()
    {
        return thread.canStepReturn();
    }

    @Override
    public boolean isStepping()
    {
        return thread.isStepping();
    }

    @Override
    public void stepInto()
    {
        thread.stepInto();
    }

    @Override
    public void stepOver()
    {
        thread.stepOver();
    }

    @Override
    public void stepReturn()
    {
        thread.stepReturn();
    }

    @Override
    public boolean canResume()
    {
        return thread.canResume();
    }

    @Override
    public boolean canSuspend()
    {
        return thread.canSuspend();
    }

    @Override
    public boolean isSuspended()
    {
        return thread.isSuspended();
    }

    @Override
    public void resume()
    {
        thread.resume();
    }

    @Override
    public void suspend()
    {
        thread.suspend();
    }

    @Override
    public boolean canTerminate()
    {
        return thread.canTerminate();
    }

    @Override
    public boolean isTerminated()
    {
        return thread.isTerminated();
    }

    @Override
    public void terminate()
    {
        thread.terminate();
    }
}
