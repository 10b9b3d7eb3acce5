// Stand-in for the game server: it hosts plug-ins, keeps the online players, the commands from
// plugin.yml and a tick clock (20 ticks a second), and takes console lines from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File pluginsFolder;
	private final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<BukkitTask> tasks = new ArrayList<BukkitTask>();
	private long tick = 0;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println("[console] " + message);
		}

		public String getName() {
			return "console";
		}
	};

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	/**
	 * java -jar elections-stubs-1.0.jar [--no-vault] PLUGIN.jar, with the data folders under ./plugins.
	 */
	public static void main(String[] args) throws Exception {
		List<String> options = new ArrayList<String>(Arrays.asList(args));
		boolean vault = !options.remove("--no-vault");
		if (options.size() != 1) {
			System.err.println("usage: java -jar elections-stubs-1.0.jar [--no-vault] PLUGIN.jar");
			System.exit(2);
		}
		Server server = new Server(new File("plugins"), System.out);
		if (vault) {
			server.enable(new Vault(), "Vault");
		}
		server.load(new URLClassLoader(new URL[] {new File(options.get(0)).toURI().toURL()}, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			server.console(line);
		}
	}

	/**
	 * Reads the plug-in's plugin.yml, registers its commands, creates its main class by name and
	 * enables it.
	 */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			commands.put(command.getKey().toLowerCase(), new PluginCommand(command.getKey(), String.valueOf(command.getValue().get("usage"))));
		}
		Class<?> main = Class.forName(String.valueOf(description.get("main")), true, loader);
		enable((JavaPlugin) main.getDeclaredConstructor().newInstance(), String.valueOf(description.get("name")));
	}

	public void enable(JavaPlugin plugin, String name) {
		plugin.init(this, new File(pluginsFolder, name));
		pluginManager.add(name, plugin);
		plugin.onEnable();
	}

	/**
	 * One console line: join NAME [PERMISSION ...], /COMMAND ARGS, NAME /COMMAND ARGS, tick N or
	 * who NAME.
	 */
	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty()) {
			return;
		}
		if (words[0].startsWith("/")) {
			dispatch(console, words, 0);
		} else if (words[0].equals("join") && words.length > 1) {
			Player player = new Player(words[1], out);
			player.getPermissions().addAll(Arrays.asList(words).subList(2, words.length));
			players.put(words[1].toLowerCase(), player);
		} else if (words[0].equals("tick") && words.length == 2 && words[1].matches("\\d+")) {
			tick(Long.parseLong(words[1]));
		} else if (words[0].equals("who") && words.length == 2 && getPlayer(words[1]) != null) {
			Player player = getPlayer(words[1]);
			RegisteredServiceProvider<Chat> chat = servicesManager.getRegistration(Chat.class);
			String prefix = chat == null ? "" : chat.getProvider().getPlayerPrefix(player);
			out.println("[who] " + player.getName() + " permissions: " + player.getPermissions() + ", prefix: \"" + prefix + "\"");
		} else if (words.length > 1 && words[1].startsWith("/") && getPlayer(words[0]) != null) {
			dispatch(getPlayer(words[0]), words, 1);
		} else {
			console.sendMessage("Unknown line, or that player is not online: " + line);
		}
	}

	private void dispatch(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		PluginCommand command = getPluginCommand(label);
		if (command == null) {
			sender.sendMessage("Unknown command: " + label);
		} else {
			command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
		}
	}

	/**
	 * Lets the ticks pass, running each task that falls due in the order of its tick.
	 */
	public void tick(long ticks) {
		// Time moves here only when a tick line is typed, not with the wall clock as on a running
		// server; each task runs with the clock set to its own due tick, so a task it schedules
		// counts from there and also runs in this call if it falls due before the end.
		long end = tick + ticks;
		Optional<BukkitTask> next;
		while ((next = tasks.stream().filter(t -> t.getDue() <= end).min(Comparator.comparingLong(BukkitTask::getDue))).isPresent()) {
			tasks.remove(next.get());
			tick = next.get().getDue();
			next.get().run();
		}
		tick = end;
	}

	public BukkitTask schedule(Runnable task, long ticks) {
		BukkitTask scheduled = new BukkitTask(task, tick + ticks);
		tasks.add(scheduled);
		return scheduled;
	}

	public PluginCommand getPluginCommand(String name) {
		// Only command names from plugin.yml are known here, because aliases are never read; in
		// Bukkit this lookup also matches a command's aliases.
		return commands.get(name.toLowerCase());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public Logger getLogger() {
		return logger;
	}

	public void broadcastMessage(String message) {
		// Prints one line and returns nothing, whereas Bukkit's broadcastMessage returns the
		// number of recipients.
		out.println("[broadcast] " + message);
	}

	/**
	 * An online player, by name in any case; null when none is online.
	 */
	public Player getPlayer(String name) {
		// Only a full name matches here, ignoring case; Bukkit's getPlayer also falls back to a
		// player whose name starts with the given text.
		return players.get(name.toLowerCase());
	}
}
