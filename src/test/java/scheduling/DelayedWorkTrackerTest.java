package scheduling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.WorkSpec;
import work.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DelayedWorkTrackerTest {

    private final List<String> handedOn = new ArrayList<>();
    private final DelayedWorkTracker tracker = new DelayedWorkTracker(new WorkScheduler() {
        public void schedule(WorkSpec workSpec) {
            handedOn.add(workSpec.id);
        }
    }, new AlarmScheduler());

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theSpecIsHandedOnOnlyOnceItsDelayHasPassed() {
        tracker.schedule(new WorkSpec("sync", 5000));
        advance(4000);
        assertEquals(0, handedOn.size());
        advance(1100);
        assertEquals(Arrays.asList("sync"), handedOn);
    }

    @Test
    public void schedulingTheSameIdAgainReplacesThePendingRun() {
        tracker.schedule(new WorkSpec("sync", 1000));
        tracker.schedule(new WorkSpec("sync", 5000));
        advance(2000);
        assertEquals(0, handedOn.size());
        advance(10000);
        assertEquals(Arrays.asList("sync"), handedOn);
    }

    @Test
    public void cancelDropsThePendingRun() {
        tracker.schedule(new WorkSpec("sync", 1000));
        tracker.cancel("sync");
        advance(10000);
        assertEquals(0, handedOn.size());
    }
}
