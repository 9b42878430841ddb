/* Stand-in for the Paper server API (not the real Paper): a scheduled task. */
package org.bukkit.scheduler;

/** A task waiting to run (once or repeatedly) on server ticks. */
public interface BukkitTask {
    /** The task's number. */
    int getTaskId();

    /** Whether the task was cancelled. */
    boolean isCancelled();

    /** Stops the task from running again. */
    void cancel();
}
