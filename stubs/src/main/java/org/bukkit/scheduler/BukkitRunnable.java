// Stand-in for the game server's API: a task that the server's tick clock runs later.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	public BukkitTask runTaskLater(Plugin plugin, long ticks) {
		return plugin.getServer().schedule(this, ticks);
	}
}
