/*
 * Delays handing a WorkSpec to a Scheduler until its next run time, keeping at most one pending
 * runnable per work id. schedule and cancel share the id-keyed map, so a later schedule or cancel
 * for the same id withdraws the earlier pending runnable.
 */
package scheduling;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.Scheduler;

import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final Scheduler scheduler;
    private final RunnableScheduler runnableScheduler;
    private final Map scheduledRunnables;

    public DelayedWorkTracker(final Scheduler workScheduler, final RunnableScheduler runnableScheduler) {
        this.scheduler = workScheduler;
        this.runnableScheduler = runnableScheduler;
        this.scheduledRunnables = new HashMap();
    }

    public void schedule(final WorkSpec workSpec) {

        // Rescheduling an id first removes and cancels its earlier runnable, so only the latest
        // one can fire.
        final Runnable runnable = (Runnable)scheduledRunnables.remove(workSpec.id);
        if (runnable != null) {
            runnableScheduler.cancel(runnable);
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
                scheduler.schedule(workSpec);
            }
        };
        this.scheduledRunnables.put(workSpec.id, r);

        long now = System.currentTimeMillis();
        // The delay is relative to now, for example a next run time 5000 ms ahead gives a 5000 ms
        // delay.
        long timeToSchedule = workSpec.calculateNextRunTime() - now;
        runnableScheduler.scheduleWithDelay(timeToSchedule, r);
    }

    /**
     * An id with no pending runnable finds nothing in the map, and the call does nothing.
     */
    public void cancel(final String workSpecId) {
        Runnable remove = (Runnable)scheduledRunnables.remove(workSpecId);
        if (remove != null) {
            runnableScheduler.cancel(remove);
        }
    }
}
