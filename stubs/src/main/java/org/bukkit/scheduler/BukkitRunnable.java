/* Stand-in for the Paper server API (not the real Paper): a task that schedules and cancels itself. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A Runnable that can schedule itself once and cancel itself later. */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /** Runs this once after delay ticks. */
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return task = Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }

    /** Runs this after delay ticks, then every period ticks. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    /** Stops this task. */
    public synchronized void cancel() {
        checkScheduled();
        task.cancel();
    }

    /** Whether this task was cancelled. */
    public synchronized boolean isCancelled() {
        checkScheduled();
        return task.isCancelled();
    }

    /** This task's number. */
    public synchronized int getTaskId() {
        checkScheduled();
        return task.getTaskId();
    }

    private void checkScheduled() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
    }

    private void checkNotYetScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }
}
