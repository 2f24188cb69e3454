/*
 * Stand-in (stubs/): the debug server and the runtime behind a launch of the remote-runtime type (and of the
 * host's local runtime-client type). They are not rebuilt: the target serves the sessions that a description
 * file tells, named by the system property stubs.runtime (-Dstubs.runtime=FILE). The file is JSON:
 *
 * {
 *   "version": "8.3.21.1000",        the runtime's version (this is the default)
 *   "scriptVariant": "ENGLISH",      or RUSSIAN: the language of type names and presentations (default ENGLISH)
 *   "password": "secret",            optional: the debug server refuses a launch with another password
 *   "areas": [{"name": "Main", "targetTypes": ["SERVER"], "users": ["Admin"]}],  the debug areas (optional)
 *   "activeArea": "Main",
 *   "sessions": [{                   the sessions, shown as thread groups
 *     "name": "Thin client: Admin",
 *     "threads": [{
 *       "name": "Main thread",
 *       "stops": [{                  where the thread stops, in order
 *         "delay": 0,                milliseconds it runs from a resume (or the start) to this stop (default 0)
 *         "frames": [{               the stack, the top frame first
 *           "module": "Demo/src/CommonModules/Util/Module.bsl",  the module file as a workspace path; absent for
 *                                                                an external object's module, whose file the
 *                                                                runtime does not know (then the name tells it)
 *           "line": 12,                                          1-based
 *           "signature": "Function Calc(A, B)",
 *           "name": "CommonModule.Util.Module.Calc",             its first space-separated token a qualified name
 *           "enabled": true, "fantom": false,                    (these are the defaults)
 *           "locals": {"A": 1, "B": "text"},
 *           "moduleVariables": {}, "moduleProperties": {}        optional: absent when the module has none
 *         }]
 *       }]
 *     }]
 *   }]
 * }
 *
 * A value is null (Undefined), true or false (Boolean), a number (Number), a string (String) or an object
 * {"type": T, "value": V, "fields": {...}, "elements": [...], "enum": true, "readOnly": true}: T the type as the
 * runtime names it (Undefined, Null, Boolean, Number, String, Date, Type, in English or Russian, are the
 * primitives; any other name is an object), V the primitive (a Date as 2024-01-31T12:00:00, a Type as the name of
 * the type) or the object's presentation; "fields" the object's members (of a collection: its other members),
 * "elements" the elements of a collection (one of type Array, FixedArray, Массив or ФиксированныйМассив is an
 * array), "enum" for an enum value, "readOnly" for a value the runtime refuses to change.
 *
 * The threads start suspended at their first stop; resume and the steps move on to the next stop (SUSPEND with
 * BREAKPOINT after a resume, STEP_END after a step, CLIENT_REQUEST when suspended while running); after the last
 * stop the thread ends, and the target terminates when all its threads have ended. Changes of values last while
 * the thread stays at the stop.
 */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame.IFrameReference;
import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.model.area.AreaFactory;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaInfo;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaUserInfo;
import com._1c.g5.v8.dt.metadata.mdclass.ScriptVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;

/**
 * The stand-in debug target: the sessions and threads of the description, the runtime's version and script
 * variant, and the debug areas the server keeps for the target.
 */
public class RuntimeTarget
    extends RuntimeElement
    implements IRuntimeDebugClientTarget, IDebugTargetsConfigure
{
    /** The system property naming the description file. */
    public static final String DESCRIPTION_PROPERTY = "stubs.runtime"; //$NON-NLS-1$

    /** The detail of the MODEL_SPECIFIC event that asks the views to evaluate their values again. */
    static final int REEVALUATION_REQUEST = 10001;

    private final ILaunch launch;
    private final String name;
    private final RuntimeDescription description;
    private final List<RuntimeThread> threads = new ArrayList<>();
    private final List<DebugAreaInfo> areas = new ArrayList<>();
    private String areaName;
    private boolean terminated;
    private boolean disconnected;

    RuntimeTarget(ILaunch launch, String name, RuntimeDescription description)
    {
        super(null);
        this.launch = launch;
        this.name = name;
        this.description = description;
        for (RuntimeDescription.Session session : description.sessions)
        {
            RuntimeSession group = new RuntimeSession(this, session.name());
            session.threads().forEach(thread -> threads.add(new RuntimeThread(this, group, thread)));
        }
        description.areas.forEach(area -> areas.add(copy(area)));
        areaName = description.activeArea;
    }

    /** Attaches: announces the target and lets each thread run to its first stop. */
    void start()
    {
        fireCreationEvent();
        new ArrayList<>(threads).forEach(RuntimeThread::start);
    }

    @Override
    public RuntimeTarget getDebugTarget()
    {
        return this;
    }

    @Override
    public ILaunch getLaunch()
    {
        return launch;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public IProcess getProcess()
    {
        return null;
    }

    @Override
    public synchronized IRuntimeDebugTargetThread[] getThreads()
    {
        return threads.toArray(new IRuntimeDebugTargetThread[0]);
    }

    /** The threads of a session, in their order. */
    synchronized List<RuntimeThread> getThreads(RuntimeSession session)
    {
        return threads.stream().filter(thread -> thread.getThreadGroup() == session).collect(Collectors.toList());
    }

    @Override
    public boolean hasThreads()
    {
        return getThreads().length > 0;
    }

    /** A thread has ended: it leaves the target, which terminates with its last thread. */
    void threadEnded(RuntimeThread thread)
    {
        boolean last;
        synchronized (this)
        {
            threads.remove(thread);
            if (terminated)
            {
                return;
            }
            last = threads.isEmpty();
            terminated = last;
        }
        if (last)
        {
            fireTerminateEvent();
        }
        else
        {
            // the session of the thread may be gone: the target's children change
            fireChangeEvent(DebugEvent.CONTENT);
        }
    }

    @Override
    public IRuntimeVersion getVersion()
    {
        return () -> description.version;
    }

    @Override
    public ScriptVariant getScriptVariant()
    {
        return description.scriptVariant;
    }

    /**
     * Finds the module of a frame through the BSL language's module locator (an OSGi service), null while the
     * language has none.
     */
    @Override
    public IModuleLocator getModuleLocator()
    {
        return (IFrameReference reference, boolean withOwner) -> reference instanceof RuntimeFrame.Reference
            ? RuntimeFrame.findModule(((RuntimeFrame.Reference)reference).file) : null;
    }

    @Override
    public boolean supportsBreakpoint(IBreakpoint breakpoint)
    {
        return false;
    }

    @Override
    public void breakpointAdded(IBreakpoint breakpoint)
    {
        // the stand-in runtime stops where its description says
    }

    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
    {
        // the stand-in runtime stops where its description says
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
    {
        // the stand-in runtime stops where its description says
    }

    @Override
    public boolean canTerminate()
    {
        return !isTerminated();
    }

    @Override
    public synchronized boolean isTerminated()
    {
        return terminated;
    }

    @Override
    public void terminate()
    {
        end(false);
    }

    @Override
    public boolean canDisconnect()
    {
        return !isTerminated();
    }

    @Override
    public void disconnect()
    {
        end(true);
    }

    @Override
    public synchronized boolean isDisconnected()
    {
        return disconnected;
    }

    private void end(boolean disconnect)
    {
        List<RuntimeThread> ending;
        synchronized (this)
        {
            if (terminated)
            {
                return;
            }
            terminated = true;
            disconnected = disconnect;
            ending = new ArrayList<>(threads);
        }
        ending.forEach(thread -> thread.end(disconnect));
        fireTerminateEvent();
    }

    @Override
    public boolean canResume()
    {
        return !isTerminated() && isSuspended();
    }

    @Override
    public void resume() throws DebugException
    {
        for (IRuntimeDebugTargetThread thread : getThreads())
        {
            if (thread.canResume())
            {
                thread.resume();
            }
        }
    }

    @Override
    public boolean canSuspend()
    {
        for (IRuntimeDebugTargetThread thread : getThreads())
        {
            if (thread.canSuspend())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void suspend() throws DebugException
    {
        for (IRuntimeDebugTargetThread thread : getThreads())
        {
            if (thread.canSuspend())
            {
                thread.suspend();
            }
        }
    }

    /** Whether a thread of the target is suspended. */
    @Override
    public boolean isSuspended()
    {
        for (IRuntimeDebugTargetThread thread : getThreads())
        {
            if (thread.isSuspended())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean supportsStorageRetrieval()
    {
        return false;
    }

    @Override
    public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException
    {
        throw refused("No memory blocks"); //$NON-NLS-1$
    }

    /** A value changed in the session: the views evaluate theirs again. */
    void fireReevaluationRequest()
    {
        fireEvent(new DebugEvent(this, DebugEvent.MODEL_SPECIFIC, REEVALUATION_REQUEST));
    }

    @Override
    public synchronized List<DebugAreaInfo> getDebugAreas()
    {
        return areas.stream().map(RuntimeTarget::copy).collect(Collectors.toList());
    }

    /** Keeps copies of the areas for the target's sessions; the active area must remain among them. */
    @Override
    public synchronized void setDebugAreas(List<DebugAreaInfo> newAreas) throws DebugException
    {
        if (isTerminated())
        {
            throw refused("The debug target is terminated"); //$NON-NLS-1$
        }
        areas.clear();
        newAreas.forEach(area -> areas.add(copy(area)));
        if (areas.stream().noneMatch(area -> Objects.equals(area.getName(), areaName)))
        {
            areaName = null;
        }
    }

    @Override
    public synchronized String getDebugAreaName()
    {
        return areaName;
    }

    @Override
    public synchronized void setDebugAreaName(String name) throws DebugException
    {
        if (name != null && areas.stream().noneMatch(area -> Objects.equals(area.getName(), name)))
        {
            throw refused("No debug area " + name); //$NON-NLS-1$
        }
        areaName = name;
    }

    private static DebugAreaInfo copy(DebugAreaInfo area)
    {
        DebugAreaInfo copy = AreaFactory.eINSTANCE.createDebugAreaInfo();
        copy.setName(area.getName());
        if (area.getUseMaskOfTargetTypes() != null)
        {
            copy.setUseMaskOfTargetTypes(area.getUseMaskOfTargetTypes());
        }
        if (area.getUseMaskOfUsers() != null)
        {
            copy.setUseMaskOfUsers(area.getUseMaskOfUsers());
        }
        copy.getTargetType().addAll(area.getTargetType());
        for (DebugAreaUserInfo user : area.getUserInfo())
        {
            DebugAreaUserInfo userCopy = AreaFactory.eINSTANCE.createDebugAreaUserInfo();
            userCopy.setName(user.getName());
            copy.getUserInfo().add(userCopy);
        }
        return copy;
    }
}
