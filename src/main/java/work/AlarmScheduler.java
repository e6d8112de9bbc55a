package work;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main looper after a delay, until it is cancelled.
 */
public class AlarmScheduler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void scheduleWithDelay(long delayInMillis, Runnable runnable) {
        handler.postDelayed(runnable, delayInMillis);
    }

    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
