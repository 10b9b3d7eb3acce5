// Stand-in for the game server's API: an online player, who holds a set of permissions.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new TreeSet<String>();

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(Permission permission) {
		return permissions.contains(permission.getName());
	}

	/**
	 * The live set: the server's join line and Vault's stand-in grant and take away through it.
	 */
	public Set<String> getPermissions() {
		return permissions;
	}
}
