// Stand-in for the Vault plug-in: once enabled, it registers its permission and chat services.
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
	@Override
	public void onEnable() {
		getServer().getServicesManager().register(Permission.class, new Permission());
		getServer().getServicesManager().register(Chat.class, new Chat());
	}
}
