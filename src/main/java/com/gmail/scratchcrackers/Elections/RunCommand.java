/*
 * Lets a player sign up as a candidate in a named election. The checks run in this order: the
 * sender is a player, there is exactly one argument, the election exists, the player is not
 * already running, the player has the run permission, voting is not open, and registration is
 * open. Only then is a slot taken with addCandidate, and a full election gets a message instead of
 * the broadcast.
 */
package com.gmail.scratchcrackers.Elections;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RunCommand implements CommandExecutor {
	
	Elections plugin;
	
	public RunCommand(Elections top) {
		this.plugin = top;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] params) {
		if (cmd.getName().equalsIgnoreCase("run")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("Only players can run in elections.");
				return true;
			}
			Player candidate = (Player) sender;
			if (params.length > 1) {
				candidate.sendMessage("§cToo many arguments.");
			} else if (params.length < 1) {
				candidate.sendMessage("§cToo few arguments.");
			} else if (params.length == 1) {
				ElectionObject election = plugin.getElection(params[0]);
				if (election != null) {
					// This is checked before the permission test, so an existing candidate gets
					// this message even without the permission.
					if (election.isRunning(candidate)) {
						candidate.sendMessage("§cYou are already running. You can't run twice for one spot.");
						return true;
					}
					// getRequirment supplies elections.run when the election has no configured
					// permission.
					if (candidate.hasPermission(election.getRequirment())) {
						// Registration stays open during a vote, so voting has to be tested first
						// to block late entries.
						if (election.canVote()) {
							candidate.sendMessage("§cYou can't start running while people are voting.");
							return true;
						} else {
							if (election.isRunOpen()) {
								if (election.addCandidate(candidate)) {
									plugin.getServer().broadcastMessage("§a" + candidate.getName() + " is running for " + election.getName());
									candidate.sendMessage("§aStart campaigning for your position!");
								} else {
									candidate.sendMessage("§cThere is no free place left in the " + election.getName() + " election.");
								}
							} else {
								candidate.sendMessage("§cYou cannot run for that election yet.");
								return true;
							}
							return true;
						}
					} else {
						candidate.sendMessage("§cYou don't have permission to run for office. You need to have the " + election.getRequirment().getName() + " permission.");
						return true;
					}
				} else {
					// An unknown election falls through to return false, so Bukkit also shows the
					// usage text.
					candidate.sendMessage("§cInvalid election. Use /elections to see which elections are open.");
				}
			}
		}
		return false;
	}

}
