/*
 * Holds one configured election and drives its round. startRun opens registration, and
 * addCandidate fills fixed slots and gives each candidate a zero tally. startVoting then schedules
 * a delayed task that counts the votes, announces the result, rewards a single winner and resets
 * the round. Commands rely on the order startRun, addCandidate calls, startVoting, then vote
 * calls, until that task runs or cancelVoting ends the round. The votes map doubles as the
 * candidate registry, since isRunning just checks for a key in it. Rewards go through the plugin's
 * Vault services and are taken back after the term.
 */
package com.gmail.scratchcrackers.Elections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class ElectionObject implements Serializable {
	private static final long serialVersionUID = -1030182580743105597L;
	private String electionName;
	/**
	 * Term of office in days. getTime turns null into 1, and giveRewards schedules removal only
	 * when the term is above zero.
	 */
	private Double officeTime;
	private String positionTitle;
	/**
	 * Number of candidate slots; the constructor puts 10 here when it is given null.
	 */
	private Integer maxCandidates;
	private Permission runPermission;
	private String[] positionBenefits;
	/**
	 * The two phase flags. startVoting sets voteOpen without clearing runOpen, so both are true
	 * while a vote runs.
	 */
	private boolean voteOpen = false; 
	private boolean runOpen = false;
	/**
	 * Tally per candidate; addCandidate seeds each new entry with 0.
	 */
	private Map<Player, Integer> votes = new HashMap<Player, Integer>();
	/**
	 * Players who have cast a vote this round, checked by hasNotVoted.
	 */
	private List<Player> voters = new ArrayList<Player>();
	/**
	 * Slots are filled from index 0 upward, and a fresh array of maxCandidates nulls is made
	 * whenever the round resets.
	 */
	private Player[] candidates;
	/**
	 * Handle of the pending end-of-voting task, kept so that cancelVoting can cancel it.
	 */
	private BukkitTask voting;
	private Elections plugin;

	public ElectionObject(String name, Double time, String title, Integer maximumCands, Permission runPerm, String[] Benefits, Elections top) {
		this.electionName = name;
		this.officeTime = time;
		this.positionTitle = title;
		this.maxCandidates = maximumCands;
		this.runPermission = runPerm;
		this.positionBenefits = Benefits;
		this.plugin = top;
		if (maxCandidates != null) {
			this.candidates = new Player[this.getMaxCandidates()];
		} else {
			this.maxCandidates = 10;
			this.candidates = new Player[this.getMaxCandidates()];
		}
	}
	
	public String getName() {
		return electionName;
	}
	
	public String getTitle() {
		return positionTitle;
	}
	
	/**
	 * Falls back to an elections.run permission when none was configured, and stores it so later
	 * calls return the same object.
	 */
	public Permission getRequirment() {
		if (runPermission != null) {
			return runPermission;
		}
		runPermission = new Permission("elections.run");
		return runPermission;
	}
	
	public String[] getBenefits() {
		return positionBenefits;
	}
	
	public Double getTime() {
		if (officeTime != null) {
			return officeTime;
		}
		officeTime = 1D;
		return officeTime;
	}
	
	public Integer getMaxCandidates() {
		return maxCandidates;
	}
	
	public Player[] getCandidates() {
		return candidates;
	}
	
	public boolean startVoting() {
		// A second call while voting is open returns false and leaves the already scheduled task
		// alone.
		if (voteOpen == false) {
			voteOpen = true;
			// The delay is in ticks: election-length is read in minutes and multiplied by 20 ticks
			// a second and 60, so a length of 2.5 gives 3000 ticks.
			voting = new BukkitRunnable() {
				public void run() {
					voteOpen = false;
					Player[] winner = countVotes();
					// Joins the winner names with ", ", so [A, B] gives "A, B"; the string is
					// empty when there is no winner.
					String winners = winner.length > 0 ? winner[0].getName() : "";
					for (int w = 1; w < winner.length; w++) {
						winners = winners + ", " + winner[w].getName();
					}
					if (winner.length == 0) {
						plugin.getServer().broadcastMessage("§aNobody recieved any votes in " + getName() + ". Therefore, there is no winner.");
					} else if (winner.length == 1) {
						plugin.getServer().broadcastMessage("§dThe winner of the " + getName() + " election is " + winners + "!");
						// Only a lone winner is rewarded; a tie gets the message and no perks.
						giveRewards(winner);
					} else {
						plugin.getServer().broadcastMessage("§dThere was a tie in the " + getName() + " election and the winners are " + winners + "!" + " Because they tied, they don't get any benefits.");
					}
					// Tallies, voters and candidate slots are reset here. runOpen is left as it is.
					votes.clear();
					voters.clear();
					candidates = new Player[getMaxCandidates()];
				}
			}.runTaskLater(this.plugin, Math.round(plugin.getConfig().getDouble("election-length") * 20 * 60));
			return true;
		}
		return false;

	}
	
	public boolean canVote() {
		return voteOpen;
	}
	
	public boolean hasNotVoted(Player voter) {
		if (voters.contains(voter)) {
			return false;
		}
		return true;
	}
	
	public boolean isRunning(Player candidate) {
		if (votes.containsKey(candidate)) return true;
		else return false;
	}
	
	public void vote(Player candidate, Player voter) {
		// Votes for players who are not keys are ignored, and in that case the voter is not
		// recorded either. The remove and put pair just stores the count plus one.
		if (votes.containsKey(candidate)) {
			int previousVotes = votes.get(candidate);
			votes.remove(candidate);
			votes.put(candidate, previousVotes + 1);
			this.voters.add(voter);
		}
	}
	
	/**
	 * Returns every candidate tied at the highest count, e.g. {A:3, B:5, C:5} gives [B, C].
	 * maxVotes starts at 1, so only candidates with at least one vote are returned. The result is
	 * empty when nobody has a vote.
	 */
	public Player[] countVotes() {
		Set<Player> contestents = this.votes.keySet();
		ArrayList<Player> withMax = new ArrayList<Player>(1);
		int maxVotes = 1;
		// The keys are copied into an array so the tally loop can index them.
		Player[] p = new Player[contestents.size()];
		Iterator<Player> it = contestents.iterator();
		for (int x = 0; x < p.length; x++) {
			p[x] = it.next();
		}
		for (int r = 0; r < p.length; r++) {
			// A strictly higher count restarts the winner list, and an equal count joins it.
			if (maxVotes < votes.get(p[r])) {
				withMax.clear();
				withMax.add(p[r]);
				maxVotes = votes.get(p[r]);
			} else if (maxVotes == votes.get(p[r])) {
				withMax.add(p[r]);
			}
		}
		Player[] toReturn = new Player[withMax.size()];
		Iterator<Player> returnIt = withMax.iterator();
		int q = 0;
		while (returnIt.hasNext()) {
			toReturn[q] = returnIt.next();
			q++;
		}
		return toReturn;
	}
	
	/**
	 * Does nothing unless Vault's permission service was found. Each winner gets every perk
	 * permission, and " " + title is appended to their chat prefix when Vault's chat service was found.
	 */
	private void giveRewards(final Player[] winner) {
		if (plugin.vaultPerms != null) {
			for (int i = 0; i < winner.length; i++) {
				for (int a = 0; a < getBenefits().length; a++) {
					plugin.vaultPerms.playerAdd(winner[i], getBenefits()[a]);
				}
				if (plugin.vaultChat != null) {
					plugin.vaultChat.setPlayerPrefix(winner[i], plugin.vaultChat.getPlayerPrefix(winner[i]) + " " + this.getTitle());
				}
			}
			// Removal is scheduled only for a positive term. The delay turns days into ticks, so
			// 0.5 days is 0.5 * 20 * 60 * 60 * 24 = 864000 ticks.
			if (officeTime > 0) {
				// Removes the title and benefits once the term of office (in days) is over.
				new BukkitRunnable() {
					public void run() {
						for (int i = 0; i < winner.length; i++) {
							if (plugin.vaultChat != null) {
								StringBuilder prefix = new StringBuilder(plugin.vaultChat.getPlayerPrefix(winner[i]));
								// Looks for the exact " " + title text added at award time. The
								// plus one at the replace step covers the leading space, so for
								// "Mayor" six characters go, and the prefix is left as it is if
								// the text is gone.
								int title = prefix.indexOf(" " + getTitle());
								if (title >= 0) {
									prefix.replace(title, title + getTitle().length() + 1, "");
									plugin.vaultChat.setPlayerPrefix(winner[i], prefix.toString());
								}
							}
							for (int a = 0; a < getBenefits().length; a++) {
								plugin.vaultPerms.playerRemove(winner[i], getBenefits()[a]);
							}
						}
					}
				}.runTaskLater(this.plugin, Math.round(getTime() * 20 * 60 * 60 * 24));
			}
		}
	}
	
	public boolean cancelVoting() {
		// When voting is open, the pending count task is stopped and all state is cleared, so
		// nobody wins. When only registration is open, it is closed and the candidates are
		// dropped.
		if (voteOpen) {
			voteOpen = false;
			runOpen = false;
			voting.cancel();
			votes.clear();
			voters.clear();
			candidates = new Player[getMaxCandidates()];
			return true;
		} else if (runOpen) {
			runOpen = false;
			votes.clear();
			voters.clear();
			candidates = new Player[getMaxCandidates()];
			return true;
		}
		return false;
	}
	
	/**
	 * Refuses when registration or voting is open; otherwise it opens registration and returns
	 * true.
	 */
	public boolean startRun() {
		if (runOpen || voteOpen) {
			return false;
		} else {
			runOpen = true;
			return true;
		}
	}
	
	public boolean isRunOpen() {
		return runOpen;
	}
	
	public boolean addCandidate(Player candidate) {
		// Takes the first empty slot and returns false when all slots are full. It checks neither
		// runOpen nor duplicates; RunCommand does those checks before calling it.
		for (int r = 0; r < candidates.length; r++) {
			if (candidates[r] == null) {
				candidates[r] = candidate;
				votes.put(candidate, 0);
				return true;
			}
		}
		return false;
	}
}
