/*
 * Builds Debug view deltas for a runtime target whose threads appear under session nodes, so the
 * paths run launch, target, session, thread, frame. Target events use the platform handler, while
 * thread events use SessionThreadEventHandler, which takes paths and indexes from addPath and
 * indexOfThread. getNextSuspendedThreadDelta uses the same helpers to expand a suspended thread
 * and select its top frame. Every index comes from ThreadGroups, which is also what
 * RuntimeDebugTargetContentProvider shows, so delta positions match the tree's children.
 */
package com._1c.g5.v8.dt.internal.debug.ui.threadgroups;

import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugTargetThread;
import com._1c.g5.v8.dt.debug.core.model.IThreadGroup;

import java.util.Arrays;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DebugTargetEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DebugTargetProxy;
import org.eclipse.debug.internal.ui.viewers.update.ThreadEventHandler;

/**
 * Debug view model proxy of a runtime target, whose threads are grouped by session: deltas run
 * launch, target, session, thread, frame. On install it expands and selects the first suspended
 * thread.
 */
@SuppressWarnings("restriction")
public class RuntimeDebugTargetProxy
    extends DebugTargetProxy
{
    /**
     * The same target as the one passed to super, typed as a runtime target.
     */
    private final IRuntimeDebugClientTarget target;

    public RuntimeDebugTargetProxy(IDebugTarget target)
    {
        super(target);
        // The cast throws if the proxy is created for any other kind of debug target.
        this.target = (IRuntimeDebugClientTarget)target;
    }

    @Override
    protected DebugEventHandler[] createEventHandlers()
    {
        // Thread events go to the session-aware handler so that their deltas include the session
        // level.
        return new DebugEventHandler[] { new DebugTargetEventHandler(this), new SessionThreadEventHandler(this) };
    }

    @Override
    protected ModelDelta getNextSuspendedThreadDelta(IThread currentThread, boolean reverse)
    {
        // The search runs over the target's flat thread list, not in session order.
        IRuntimeDebugTargetThread[] threads = target.getThreads();
        // With no current thread, the first suspended thread in the search order is taken;
        // otherwise only threads after the current one count. For threads A, B, C with current B,
        // the forward order picks C and the reverse order picks A; when the current thread is last
        // there is no wrap-around and null is returned.
        boolean takeNext = currentThread == null;
        for (int i = 0; i < threads.length; i++)
        {
            IRuntimeDebugTargetThread thread = threads[reverse ? threads.length - 1 - i : i];
            if (takeNext && thread.isSuspended())
            {
                try
                {
                    IStackFrame frame = thread.getTopStackFrame();
                    // A suspended thread without frames is skipped and the search goes on.
                    if (frame != null)
                    {
                        // The root is the launch manager, which is the input of the Debug view.
                        ModelDelta delta = new ModelDelta(DebugPlugin.getDefault().getLaunchManager(),
                            IModelDelta.NO_CHANGE);
                        ModelDelta node = addPath(delta, thread);
                        // The thread node is expanded with its frame count as child count, and the
                        // top frame at index 0 is selected.
                        node = node.addNode(thread, indexOfThread(thread), IModelDelta.EXPAND,
                            thread.getStackFrames().length);
                        node.addNode(frame, 0, IModelDelta.SELECT, 0);
                        return delta;
                    }
                }
                catch (DebugException e)
                {
                    // A failure while reading frames ends the whole search with no delta.
                    return null;
                }
            }
            // Updated after the check, so the current thread itself is never chosen, and
            // everything after it is.
            takeNext = takeNext || thread.equals(currentThread);
        }
        return null;
    }

    /**
     * Adds the launch, target and session nodes above the thread and returns the session node.
     */
    private static ModelDelta addPath(ModelDelta delta, IRuntimeDebugTargetThread thread)
    {
        IRuntimeDebugClientTarget target = thread.getDebugTarget();
        ILaunch launch = target.getLaunch();
        // Each node's index is its position in its parent's children; indexOf gives -1 for an
        // element the list does not hold.
        Object[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
        Object[] targets = launch.getChildren();
        IThreadGroup[] sessions = ThreadGroups.getThreadGroups(target);
        IThreadGroup session = thread.getThreadGroup();
        // The session node is expanded so that the thread below it can be shown; its child count
        // is the number of threads in that session.
        return delta.addNode(launch, Arrays.asList(launches).indexOf(launch), IModelDelta.NO_CHANGE, targets.length)
            .addNode(target, Arrays.asList(targets).indexOf(target), IModelDelta.NO_CHANGE, sessions.length)
            .addNode(session, Arrays.asList(sessions).indexOf(session), IModelDelta.EXPAND,
                ThreadGroups.getThreads(session).length);
    }

    private static int indexOfThread(IRuntimeDebugTargetThread thread)
    {
        // The index is within the thread's session, not within the whole target, because in the
        // tree threads sit under sessions.
        return Arrays.asList(ThreadGroups.getThreads(thread.getThreadGroup())).indexOf(thread);
    }

    /**
     * The platform's thread event handling, with the session level in the paths to threads.
     */
    private static class SessionThreadEventHandler
        extends ThreadEventHandler
    {
        /**
         * The proxy is passed to the platform handler, which uses it to fire deltas.
         */
        SessionThreadEventHandler(AbstractModelProxy proxy)
        {
            super(proxy);
        }

        @Override
        protected ModelDelta addPathToThread(ModelDelta delta, IThread thread)
        {
            // Replaces the platform's launch-target path with one that has the session node above
            // the thread.
            return addPath(delta, (IRuntimeDebugTargetThread)thread);
        }

        @Override
        protected int indexOf(IThread thread)
        {
            // Gives the position within the session, matching the path that addPathToThread
            // builds.
            return indexOfThread((IRuntimeDebugTargetThread)thread);
        }
    }
}
