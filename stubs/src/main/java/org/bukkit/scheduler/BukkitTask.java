// Stand-in for the game server's API: a scheduled task, due at a tick of the server's clock.
package org.bukkit.scheduler;

public class BukkitTask {
	private final Runnable task;
	private final long due;
	private boolean cancelled = false;

	public BukkitTask(Runnable task, long due) {
		this.task = task;
		this.due = due;
	}

	public long getDue() {
		return due;
	}

	public void cancel() {
		cancelled = true;
	}

	public void run() {
		if (!cancelled) {
			task.run();
		}
	}
}
