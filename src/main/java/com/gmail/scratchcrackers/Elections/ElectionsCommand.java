/*
 * Handles /elections. With no argument, it sends the names of all configured elections, one per
 * line. With one name, it sends that election's voting state, its registration state and its
 * candidate list. More than one argument sends a message and returns false.
 */
package com.gmail.scratchcrackers.Elections;

import java.util.Iterator;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class ElectionsCommand implements CommandExecutor {
	
	private Elections plugin;
	
	public ElectionsCommand(Elections top) {
		this.plugin = top;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] params) {
		if (cmd.getName().equalsIgnoreCase("elections")) {
			if (params.length == 0) {
				// Names come out in HashMap order, so the list is not sorted.
				Iterator<String> keyIt = plugin.elections.keySet().iterator();
				StringBuilder electionList = new StringBuilder();
				electionList.append("§b");
				electionList.append("Configured elections:");
				electionList.append("\n");
				electionList.append("\n");
				while (keyIt.hasNext()) {
					electionList.append("§a");
					electionList.append(keyIt.next());
					electionList.append("\n");
				}
				sender.sendMessage(electionList.toString());
				return true;
			} else if (params.length == 1) {
				ElectionObject election = plugin.getElection(params[0]);
				if (election != null) {
					StringBuilder toReturn = new StringBuilder();
					toReturn.append("§bInformation about the " + election.getName() + " election: \n\n");
					// Voting and registration are separate flags, and both can read open while a
					// vote runs.
					if (election.canVote()) {
						toReturn.append("§bVoting: §5Open. \n");
					} else {
						toReturn.append("§bVoting: §5Closed. \n");
					}
					if (election.isRunOpen()) {
						toReturn.append("§bCan candidates be added? §5Yes. \n\n");
					} else {
						toReturn.append("§bCan candidates be added? §5No. \n\n");
					}
					toReturn.append("§bCandidates: \n");
					// No slots, or an empty first slot, means there are no candidates at all.
					if (election.getCandidates().length > 0 && election.getCandidates()[0] != null) {
						// Candidate slots are filled in order, so the first empty slot ends the list.
						for (int z = 0; z < election.getCandidates().length; z++) {
							if (election.getCandidates()[z] == null) {
								// Sends the same text the normal path below would, just at the
								// point where the filled slots end.
								sender.sendMessage(toReturn.toString());
								return true;
							}
							toReturn.append("  §5" + election.getCandidates()[z].getDisplayName() + "\n");
						}
					} else {
						toReturn.append("  §5None.\n");
					}
					sender.sendMessage(toReturn.toString());
					return true;
				} else {
					// Unknown names return true here, so Bukkit shows no usage text, unlike the
					// argument-count case.
					sender.sendMessage("§cInvalid election name.");
					return true;
				}
			} else {
				sender.sendMessage("§cToo many arguments");
			}
		}
		
		
		
		return false;
	}

}
