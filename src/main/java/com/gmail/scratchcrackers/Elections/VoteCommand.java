/*
 * Records one vote from a player for a named candidate in a named election. The candidate name is
 * resolved first. Then the election must exist and have voting open, the voter must not have voted
 * yet, and the candidate must be registered, with each failed check sending its own message. A
 * successful vote adds one to the candidate's tally and records the voter, so each player gets one
 * vote per round until the round resets.
 */
package com.gmail.scratchcrackers.Elections;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VoteCommand implements CommandExecutor {
	
	Elections plugin;
	
	public VoteCommand(Elections top) {
		this.plugin = top;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] params) {
		if (cmd.getName().equalsIgnoreCase("vote")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("Only players can vote");
				return true;
			}
			Player voter = (Player) sender;
			if (params.length > 2) {
				voter.sendMessage("§cToo many arguments.");
			} else if (params.length < 2) {
				voter.sendMessage ("§cToo few arguments.");
			} else if (params.length == 2) {
				String electionName = params[0];
				String candidateName = params[1];
				// Bukkit resolves the name to an online player, so a candidate who is offline
				// cannot be voted for.
				Player candidate = plugin.getServer().getPlayer(candidateName);
				if (candidate == null) {
					voter.sendMessage("§cInvalid Candidate.");
					// Returning false here makes Bukkit also send the command's usage text.
					return false;
				}
				ElectionObject election = plugin.getElection(electionName);
				if (election != null) {
					if (election.canVote()) {
						if (election.hasNotVoted(voter)) {
							// A player found online but never registered in this election is
							// rejected here rather than given a tally.
							if (election.isRunning(candidate)) {
								election.vote(candidate, voter);
								voter.sendMessage("§aYou voted for " + candidate.getDisplayName() + " in the election for " + electionName + ".");
								return true;
							} else {
								voter.sendMessage("§cThat player isn't running in that election. Use /election <election> to find out more information on that election.");
								return true;
							}
						} else {
							voter.sendMessage("§cYou have already voted. You can't vote again.");
							return true;
						}
					} else {
						voter.sendMessage("§cThat election hasn't started yet.");
						return true;
					}
				} else {
					voter.sendMessage("§cThat election doesn't exist. Use /elections to list current elections.");
					return true;
				}
			
		}
		}
		return false;
	}

}
