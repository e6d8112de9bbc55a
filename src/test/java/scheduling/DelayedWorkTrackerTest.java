/*
 * Tests DelayedWorkTracker with a Scheduler stub that records the id of each WorkSpec handed to
 * it, and a DefaultRunnableScheduler, which posts to the main looper. Advancing that looper's
 * clock therefore decides when a delayed spec is passed on. The tests cover running only after the
 * initial delay, replacement when the same id is scheduled again, and cancellation.
 */
package scheduling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.work.impl.DefaultRunnableScheduler;
import androidx.work.impl.Scheduler;
import androidx.work.impl.model.WorkSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedWorkTrackerTest {

    private final List<String> handedOn = new ArrayList<>();
    private final DelayedWorkTracker tracker = new DelayedWorkTracker(new Scheduler() {
        public void schedule(WorkSpec... workSpecs) {
            for (WorkSpec workSpec : workSpecs) {
                handedOn.add(workSpec.id);
            }
        }

        public void cancel(String workSpecId) {
        }

        public boolean hasLimitedSchedulingSlots() {
            return false;
        }
    }, new DefaultRunnableScheduler());

    /** A one-off spec due initialDelay ms after it is scheduled. */
    private static WorkSpec spec(long initialDelay) {
        // Every spec has the id sync, so a second schedule replaces the first.
        WorkSpec workSpec = new WorkSpec("sync", "SyncWorker");
        workSpec.initialDelay = initialDelay;
        return workSpec;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theSpecIsHandedOnOnlyOnceItsDelayHasPassed() {
        tracker.schedule(spec(5000));
        // 4000 ms is short of the 5000 ms delay; 1100 more passes it and the id is handed on once.
        advance(4000);
        assertEquals(0, handedOn.size());
        advance(1100);
        assertEquals(Arrays.asList("sync"), handedOn);
    }

    @Test
    public void schedulingTheSameIdAgainReplacesThePendingRun() {
        tracker.schedule(spec(1000));
        tracker.schedule(spec(5000));
        // The replaced 1000 ms run would have fired by 2000 ms; the 5000 ms run fires within the
        // next 10000 ms, and only once.
        advance(2000);
        assertEquals(0, handedOn.size());
        advance(10000);
        assertEquals(Arrays.asList("sync"), handedOn);
    }

    @Test
    public void cancelDropsThePendingRun() {
        tracker.schedule(spec(1000));
        tracker.cancel("sync");
        // The cancelled run never fires, even well past its delay.
        advance(10000);
        assertEquals(0, handedOn.size());
    }
}
