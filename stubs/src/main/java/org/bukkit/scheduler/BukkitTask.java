// Stand-in for the Paper API (not the real thing): a scheduled task, due at a tick.
package org.bukkit.scheduler;

public class BukkitTask {

    final Runnable runnable;
    final long     period;
    long           nextTick;
    private boolean cancelled;

    BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period   = period;
    }

    public void cancel()          { cancelled = true; }
    public boolean isCancelled()  { return cancelled; }
}
