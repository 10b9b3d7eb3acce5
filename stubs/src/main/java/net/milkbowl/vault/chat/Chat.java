// Stand-in for Vault's chat service: keeps each player's chat prefix.
package net.milkbowl.vault.chat;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class Chat {
	private final Map<String, String> prefixes = new HashMap<String, String>();

	public String getPlayerPrefix(Player player) {
		return prefixes.getOrDefault(player.getName(), "");
	}

	public void setPlayerPrefix(Player player, String prefix) {
		prefixes.put(player.getName(), prefix);
	}
}
