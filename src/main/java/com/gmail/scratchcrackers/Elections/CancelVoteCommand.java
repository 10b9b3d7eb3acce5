/*
 * Handles the cancelelection command. With exactly one argument, it looks the election up ignoring
 * case and asks it to cancel its current phase, announcing the cancellation to the whole server
 * when that works. Wrong argument counts and unknown names send a message and then return false,
 * so Bukkit also shows the command's usage text.
 */
package com.gmail.scratchcrackers.Elections;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CancelVoteCommand implements CommandExecutor {
	
	private Elections plugin;
	
	public CancelVoteCommand(Elections top) {
		this.plugin = top;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] params) {
		if (cmd.getName().equalsIgnoreCase("cancelelection")) {
			if (params.length == 1) {
				ElectionObject election = plugin.getElection(params[0]);
				if (election != null) {
					// cancelVoting returns false only when neither registration nor voting is
					// open, so an idle election gets the not-started message instead.
					if (election.cancelVoting()) {
						plugin.getServer().broadcastMessage("§aThe election for " + election.getName() + " has been canceled by " + sender.getName() + ". There is no winner.");
					} else {
						sender.sendMessage("§cYou cannot cancel an election that hasn't been started.");
					}
					return true;
				} else {
					sender.sendMessage("§cInvalid election. Use /elections to get a list of elections.");
				}
			} else if (params.length == 0) {
				sender.sendMessage("§cToo few arguments");
			} else {
				sender.sendMessage("§cToo many arguments");
			}
		}
		
		
		return false;
	}

}
