/*
 * Plugin entry point. On enable it loads or writes the config, then looks up Vault with its
 * permission and chat services. It builds one ElectionObject per key under the elections section
 * and registers the six command executors, each handed this plugin. The elections map and the
 * Vault service fields are public and read directly by ElectionObject and the commands. A null
 * vaultPerms or vaultChat means that service was not found, and the reward steps that need it are
 * skipped.
 */
package com.gmail.scratchcrackers.Elections;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Elections extends JavaPlugin {
	
	public Vault vault;
	public Permission vaultPerms;
	public Chat vaultChat;
	/**
	 * Keyed by the config key as written; getElection matches names ignoring case.
	 */
	public Map<String, ElectionObject> elections = new HashMap<String, ElectionObject>();
	/**
	 * Scratch fields that importElections overwrites for each election before passing them on.
	 */
	private Double officeTime;
	private String title;
	private Integer maxCandidates;
	private org.bukkit.permissions.Permission runPerms;
	private String[] winnerPerms;

	@Override
	public void onEnable() {
		// The config has to be loaded before importElections reads the elections section.
		saveTheConfigFile();
		Plugin vaultTry = getServer().getPluginManager().getPlugin("Vault");
		if (vaultTry != null && vaultTry instanceof Vault) {
			vault = (Vault) vaultTry;
			RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
			if (permissionProvider != null) {
				vaultPerms = permissionProvider.getProvider();
			}
			RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.chat.Chat.class);
			if (chatProvider != null) {
				vaultChat = chatProvider.getProvider();
			}
		} else {
			getServer().getLogger().log(Level.SEVERE, "Missing Vault. Permissions and Prefixes will not work.");
			vaultPerms = null;
		}
		// Elections are imported before the executors are registered, so every command sees a
		// filled map.
		importElections();
		getCommand("vote").setExecutor(new VoteCommand(this));
		getCommand("run").setExecutor(new RunCommand(this));
		getCommand("startvote").setExecutor(new StartVoteCommand(this));
		getCommand("startrun").setExecutor(new StartRunCommand(this));
		getCommand("cancelelection").setExecutor(new CancelVoteCommand(this));
		getCommand("elections").setExecutor(new ElectionsCommand(this));
	}
	
	private void saveTheConfigFile() {
		// Reloads an existing config.yml from the data folder, or copies the bundled default there
		// when none exists yet.
		File configFile = new File(this.getDataFolder(), "config.yml");
		if (configFile.exists()) {
			this.reloadConfig();
		} else {
			this.saveDefaultConfig();
		}
	}
	
	private void importElections() {
		// getKeys(false) gives only the direct children of elections, which are the election
		// names.
		Set<String> elections = getConfig().getConfigurationSection("elections").getKeys(false);
		Iterator<String> it = elections.iterator();
		// The keys are copied into an array so the loop below can index them.
		ArrayList<String> toKeys = new ArrayList<String>();
		while (it.hasNext()) {
			toKeys.add(it.next());
		}
		toKeys.trimToSize();
		String[] keys = new String[toKeys.size()];
		for (int y = 0; y < keys.length; y++) {
			keys[y] = toKeys.get(y);
		}
		for (int i = 0; i < elections.size(); i++) {
			// These fields are reused for each election. getDouble returns a primitive, so
			// ElectionObject never gets a null time from here. A missing max-candidates is passed
			// as null, for ElectionObject's default size.
			officeTime = getConfig().getDouble("elections." + keys[i] + ".office-time");
			title = getConfig().getString("elections." + keys[i] + ".title");
			maxCandidates = getConfig().contains("elections." + keys[i] + ".max-candidates") ? getConfig().getInt("elections." + keys[i] + ".max-candidates") : null;
			runPerms = new org.bukkit.permissions.Permission(getConfig().getString("elections." + keys[i] + ".candidates-perm"));
			// These are the permission nodes granted to a winner. Bukkit returns an empty list
			// when the entry is missing, which gives an empty array.
			List<String> perks = getConfig().getStringList("elections." + keys[i] + ".election-perks");
			winnerPerms = new String[perks.size()];
			for (int x = 0; x < perks.size(); x++) {
				winnerPerms[x] = perks.get(x);
			}
			// Each election is stored under its config key and uses that same key as its name.
			this.elections.put(keys[i], new ElectionObject(keys[i], officeTime, title, maxCandidates, runPerms, winnerPerms, this));
		}
	}
	
	public ElectionObject getElection(String name) {
		// A linear scan of the keys ignoring case, so "mayor" finds an election keyed "Mayor"; it
		// returns null when nothing matches.
		Iterator<String> election = elections.keySet().iterator();
		while (election.hasNext()) {
			String currentName = election.next();
			if (name.equalsIgnoreCase(currentName)) {
				return elections.get(currentName);
			}
		}
		return null;
	}
}
