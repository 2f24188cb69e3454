/* Stand-in (stubs/): a thread of the stand-in runtime, moving through the stops of its description (see RuntimeTarget). */
package com._1c.g5.v8.dt.stubs.runtime;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A thread of a session. It runs from stop to stop: resume and the steps take it to the next one, after the
 * stop's delay; after the last one it ends.
 */
final class RuntimeThread
    extends RuntimeElement
    implements IRuntimeDebugTargetThread
{
    private enum State
    {
        RUNNING, SUSPENDED, ENDED
    }

    private final RuntimeSession session;
    private final String name;
    private final List<RuntimeDescription.Stop> stops;
    private int stop = -1;
    private State state = State.RUNNING;
    private boolean disconnected;
    private RuntimeFrame[] frames = new RuntimeFrame[0];
    /** The run to the next stop, while running. */
    private Job arrival;

    RuntimeThread(RuntimeTarget target, RuntimeSession session, RuntimeDescription.ThreadData data)
    {
        super(target);
        this.session = session;
        this.name = data.name();
        this.stops = data.stops();
    }

    void start()
    {
        fireCreationEvent();
        runToNextStop(DebugEvent.BREAKPOINT);
    }

    private void runToNextStop(int suspendDetail)
    {
        int next;
        synchronized (this)
        {
            next = stop + 1;
        }
        if (next >= stops.size())
        {
            end(false);
            return;
        }
        Job[] job = new Job[1];
        job[0] = Job.create("Running " + name, (ICoreRunnable)monitor -> arrive(job[0], suspendDetail)); //$NON-NLS-1$
        job[0].setSystem(true);
        synchronized (this)
        {
            arrival = job[0];
        }
        long delay = stops.get(next).delay();
        if (delay > 0)
        {
            job[0].schedule(delay);
        }
        else
        {
            arrive(job[0], suspendDetail);
        }
    }

    private void arrive(Job job, int suspendDetail)
    {
        synchronized (this)
        {
            if (state != State.RUNNING || arrival != job)
            {
                return;
            }
            arrival = null;
            stop++;
            frames = stops.get(stop).frames().stream().map(frame -> new RuntimeFrame(this, frame))
                .toArray(RuntimeFrame[]::new);
            state = State.SUSPENDED;
        }
        fireSuspendEvent(suspendDetail);
        getDebugTarget().fireChangeEvent(DebugEvent.STATE);
    }

    private void moveOn(int resumeDetail, int suspendDetail)
    {
        synchronized (this)
        {
            if (state != State.SUSPENDED)
            {
                return;
            }
            state = State.RUNNING;
            frames = new RuntimeFrame[0];
        }
        fireResumeEvent(resumeDetail);
        getDebugTarget().fireChangeEvent(DebugEvent.STATE);
        runToNextStop(suspendDetail);
    }

    void end(boolean disconnect)
    {
        Job job;
        synchronized (this)
        {
            if (state == State.ENDED)
            {
                return;
            }
            state = State.ENDED;
            disconnected = disconnect;
            frames = new RuntimeFrame[0];
            job = arrival;
            arrival = null;
        }
        if (job != null)
        {
            job.cancel();
        }
        fireTerminateEvent();
        getDebugTarget().threadEnded(this);
    }

    /** Whether the frame is one of the stop the thread is suspended at: only then can it be inspected. */
    synchronized boolean isCurrent(RuntimeFrame frame)
    {
        return state == State.SUSPENDED && Arrays.asList(frames).contains(frame);
    }

    @Override
    public IThreadGroup getThreadGroup()
    {
        return session;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public synchronized IBslStackFrame[] getStackFrames()
    {
        return frames.clone();
    }

    @Override
    public synchronized boolean hasStackFrames()
    {
        return frames.length > 0;
    }

    @Override
    public synchronized IBslStackFrame getTopStackFrame()
    {
        return frames.length > 0 ? frames[0] : null;
    }

    @Override
    public int getPriority()
    {
        // The priority is fixed at 0 in this stub for every thread, whereas an Eclipse IThread
        // reports the priority of the thread it models.
        return 0;
    }

    @Override
    public IBreakpoint[] getBreakpoints()
    {
        // This stub always returns an empty array, even after arrive() has suspended the thread
        // with BREAKPOINT detail, whereas the Eclipse IThread contract gives the breakpoints that
        // caused the suspension.
        return new IBreakpoint[0];
    }

    @Override
    public synchronized boolean isSuspended()
    {
        return state == State.SUSPENDED;
    }

    @Override
    public synchronized boolean isTerminated()
    {
        return state == State.ENDED;
    }

    @Override
    public synchronized boolean isDisconnected()
    {
        return disconnected;
    }

    @Override
    public boolean canResume()
    {
        return isSuspended();
    }

    @Override
    public synchronized boolean canSuspend()
    {
        return arrival != null;
    }

    @Override
    public void resume()
    {
        moveOn(DebugEvent.CLIENT_REQUEST, DebugEvent.BREAKPOINT);
    }

    /** Stops a running thread at once, at the stop it was running to. */
    @Override
    public void suspend()
    {
        Job job;
        synchronized (this)
        {
            job = arrival;
        }
        if (job != null)
        {
            job.cancel();
            arrive(job, DebugEvent.CLIENT_REQUEST);
        }
    }

    @Override
    public boolean canStepInto()
    {
        return isSuspended();
    }

    @Override
    public boolean canStepOver()
    {
        return isSuspended();
    }

    @Override
    public boolean canStepReturn()
    {
        return isSuspended();
    }

    @Override
    public boolean isStepping()
    {
        // This stub always returns false, even between a step request in moveOn() and the STEP_END
        // suspension that follows, whereas the Eclipse IStep contract reports true while a step is
        // in progress.
        return false;
    }

    @Override
    public void stepInto()
    {
        moveOn(DebugEvent.STEP_INTO, DebugEvent.STEP_END);
    }

    @Override
    public void stepOver()
    {
        moveOn(DebugEvent.STEP_OVER, DebugEvent.STEP_END);
    }

    @Override
    public void stepReturn()
    {
        moveOn(DebugEvent.STEP_RETURN, DebugEvent.STEP_END);
    }

    @Override
    public boolean canTerminate()
    {
        return !isTerminated();
    }

    @Override
    public void terminate()
    {
        end(false);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
