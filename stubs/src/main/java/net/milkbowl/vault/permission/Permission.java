// Stand-in for Vault's permission service: grants and takes away a player's permissions.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public class Permission {
	public boolean playerAdd(Player player, String permission) {
		return player.getPermissions().add(permission);
	}

	public boolean playerRemove(Player player, String permission) {
		return player.getPermissions().remove(permission);
	}
}
