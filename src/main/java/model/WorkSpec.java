package model;

/**
 * A piece of work to run once its initial delay, counted from when the spec was made, has passed.
 */
public class WorkSpec {

    public String id;
    private final long createdTime;
    private final long initialDelay;

    public WorkSpec(String id, long initialDelay) {
        this.id = id;
        this.createdTime = System.currentTimeMillis();
        this.initialDelay = initialDelay;
    }

    /**
     * The time in milliseconds at which the work is due.
     */
    public long calculateNextRunTime() {
        return createdTime + initialDelay;
    }
}
