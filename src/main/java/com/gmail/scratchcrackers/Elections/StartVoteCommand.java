/*
 * Opens voting for one named election, which also schedules the automatic count after the
 * configured election-length. Registration has to be open first, so an election that never had
 * /startrun cannot be voted on. Argument errors and unknown names return false after their
 * message.
 */
package com.gmail.scratchcrackers.Elections;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class StartVoteCommand implements CommandExecutor {
	
	Elections plugin;
	
	public StartVoteCommand(Elections top) {
		this.plugin = top;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] params) {
		if (cmd.getName().equalsIgnoreCase("startvote")) {
			if (params.length == 0) {
				sender.sendMessage("§cToo few arguments.");
			} else if (params.length > 1) {
				sender.sendMessage("§cToo many arguments.");
			} else {
				ElectionObject election = plugin.getElection(params[0]);
				if (election != null) {
					// isRunOpen is checked here because startVoting itself only tests whether
					// voting is already open.
					if (election.isRunOpen()) {
						if (election.startVoting()) {
							plugin.getServer().broadcastMessage("§aYou may now vote for candidates in " + election.getName() + ".");
							return true;
						} else {
							sender.sendMessage("§cYou cannot start a vote that is already started.");
							return true;
						}
					} else {
						sender.sendMessage("§cYou can't start a vote without letting candidates register. Use /startrun <election> before this command");
						return true;
					}
				} else {
					sender.sendMessage("§cInvalid election name. Use /elections to list elections.");
				}
			}
		}
		return false;
	}

}
