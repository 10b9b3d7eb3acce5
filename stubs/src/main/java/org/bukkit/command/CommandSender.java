// Stand-in for the game server's API: the console or a player typing a command.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	String getName();
}
