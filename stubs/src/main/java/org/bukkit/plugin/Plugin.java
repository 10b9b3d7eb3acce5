// Stand-in for the game server's API: a plug-in the server hosts.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
	Server getServer();
}
