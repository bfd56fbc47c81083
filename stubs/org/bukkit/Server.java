// Stand-in for Bukkit's Server and a Minecraft server: loads the plug-in and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server implements CommandSender {
	private final PrintStream out;
	private final JavaPlugin plugin;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, Player> online = new HashMap<String, Player>();
	private final Map<Method, Listener> handlers = new HashMap<Method, Listener>();
	private final Map<Long, List<Runnable>> tasks = new HashMap<Long, List<Runnable>>();
	private long tick;
	private int lastTask;

	public Server(File plugins, PrintStream out) throws Exception {
		this.out = out;
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		for(Object name : ((Map<?, ?>) description.get("commands")).keySet())
			commands.put((String) name, new Command((String) name, plugin));
		plugin.init(this, new File(plugins, (String) description.get("name")));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		new Server(new File("plugins"), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public void run(BufferedReader in) throws IOException {
		for(String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			try {
				command(line.trim().split("\\s+"));
			} catch(Exception e) {
				out.println(e);
			}
		plugin.onDisable();
	}

	private void command(String[] words) throws Exception {
		if(words[0].equals("join"))
			online.put(words[1], new NamedPlayer(words[1]));
		else if(words[0].equals("quit"))
			online.remove(words[1]);
		else if(words[0].equals("move"))
			out.println(words[1] + (move(online.get(words[1])) ? " moved" : " can't move"));
		else if(words[0].equals("wait"))
			for(long end = tick + Long.parseLong(words[1]) * 20; tick < end;) {
				List<Runnable> due = tasks.remove(++tick);
				if(due != null)
					for(Runnable task : due)
						task.run();
			}
		else if(words[0].equals("as"))
			dispatch(online.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
		else
			dispatch(this, words);
	}

	private void dispatch(CommandSender sender, String[] words) {
		Command command = commands.get(words[0].toLowerCase());
		if(command == null)
			sender.sendMessage("Unknown command: " + words[0]);
		else
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	private boolean move(Player player) throws Exception {
		PlayerMoveEvent event = new PlayerMoveEvent(player);
		for(EventPriority priority : EventPriority.values())
			for(Map.Entry<Method, Listener> handler : handlers.entrySet())
				if(handler.getKey().getAnnotation(EventHandler.class).priority() == priority)
					handler.getKey().invoke(handler.getValue(), event);
		return !event.isCancelled();
	}

	/**
	 * Bukkit returns a separate PluginManager; this stub returns itself, and it also handles
	 * registerEvents.
	 */
	public Server getPluginManager() {
		return this;
	}

	/**
	 * Bukkit returns a BukkitScheduler; this stub returns itself.
	 */
	public Server getScheduler() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for(Method method : listener.getClass().getMethods())
			if(method.isAnnotationPresent(EventHandler.class))
				handlers.put(method, listener);
	}

	/**
	 * Ticks advance only on a console wait line, twenty per second waited, not in real time as on
	 * a Bukkit server.
	 */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		Long due = tick + Math.max(delay, 1);
		if(!tasks.containsKey(due))
			tasks.put(due, new ArrayList<Runnable>());
		tasks.get(due).add(task);
		return ++lastTask;
	}

	public Player getPlayer(String name) {
		return online.get(name);
	}

	public Player getPlayer(UUID id) {
		for(Player player : online.values())
			if(player.getUniqueId().equals(id))
				return player;
		return null;
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		return new NamedPlayer(name);
	}

	public Command getPluginCommand(String name) {
		return commands.get(name);
	}

	public void sendMessage(String message) {
		out.println(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}

	private class NamedPlayer implements Player {
		private final String name;

		NamedPlayer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(name.getBytes());
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		/**
		 * Every player here lacks every permission, whereas Bukkit checks what the player was
		 * granted.
		 */
		public boolean hasPermission(String permission) {
			return false;
		}
	}
}
