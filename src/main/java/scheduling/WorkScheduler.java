package scheduling;

import model.WorkSpec;

/**
 * Takes the work that DelayedWorkTracker hands on once it is due.
 */
public interface WorkScheduler {

    void schedule(WorkSpec workSpec);
}
