/*
 * Opens candidate registration for one named election and announces it to the whole server. This
 * is the first step of a round, and StartVoteCommand refuses to open voting until it has been
 * done. Argument-count errors and unknown names return false after their message.
 */
package com.gmail.scratchcrackers.Elections;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class StartRunCommand implements CommandExecutor {
	
	private Elections plugin;
	
	public StartRunCommand(Elections top) {
		this.plugin = top;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] params) {
		if (cmd.getName().equalsIgnoreCase("startrun")) {
			if (params.length == 1) {
				ElectionObject election = plugin.getElection(params[0]);
				if (election != null) {
					// startRun refuses when registration or voting is open.
					if (election.startRun()) {
						plugin.getServer().broadcastMessage("§aYou can now run for " + election.getName() + " if you have the permission to do so.");
					} else {
						sender.sendMessage("§cYou cannot start the run cycle if it is already started or if voting has started.");
						return true;
					}
					// Both outcomes of startRun count as correct usage, so true is returned either
					// way.
					return true;
				} else {
					sender.sendMessage("§cInvalid election name. Use /elections to see a list of elections.");
				}
			} else if (params.length == 0) {
				sender.sendMessage("§cToo few arguments.");
			} else {
				sender.sendMessage("§cToo many arguments.");
			}
		}
		return false;
	}

}
