/*
 * Freezes players by cancelling their movement events while their UUID is in either of two lists.
 * Commands fill these lists: /freeze adds to an in-memory list, either indefinitely or with a
 * scheduled task that later removes that entry, /permafreeze adds to a second list, /unfreeze
 * clears a player from both, and /checkfrozen reports membership. Only the permanent list is
 * loaded from frozen.yml on enable and written back on disable, so timed and indefinite freezes
 * end when the plugin stops.
 */
package com.github.lanrolix.freeze;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class FreezePlugin extends JavaPlugin implements Listener {
	
	/**
	 * Holds one entry per /freeze call, so a player frozen twice appears twice; timed entries are
	 * distinct UUID objects that their task removes by identity.
	 */
	private final List<UUID> frozen = new ArrayList<UUID>();
	/**
	 * Permanent freezes, keyed by UUID so they also cover offline players; this is the only list
	 * persisted.
	 */
	private final List<UUID> permaFrozen = new ArrayList<UUID>();	
	
	/**
	 * Kept from onEnable so onDisable writes the list back into the same configuration.
	 */
	private YamlConfiguration permaFrozenYaml;
	
	public FreezePlugin() {}
		
	public void onEnable() {
		getCommand("freeze").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);
		File frozenFile = new File(getDataFolder(), "frozen.yml");
		// The folder must exist before createNewFile can create the file inside it.
		if(!getDataFolder().exists()) 
			getDataFolder().mkdirs();
		if(!frozenFile.exists())
			try {
				frozenFile.createNewFile();
			} catch (IOException e) {}
		// A freshly created empty file loads as an empty configuration, so the list read below is
		// empty.
		permaFrozenYaml = YamlConfiguration.loadConfiguration(frozenFile);
		List<String> permaFrozenIDs = permaFrozenYaml.getStringList("perma-frozen");
		List<UUID> permaFrozenUUIDs = new ArrayList<UUID>();
		// A malformed entry makes UUID.fromString throw IllegalArgumentException, which stops the
		// rest of enabling.
		for(String permaFrozenUuidString : permaFrozenIDs) 
			permaFrozenUUIDs.add(UUID.fromString(permaFrozenUuidString));
		permaFrozen.addAll(permaFrozenUUIDs);
	}
	
	public void onDisable() {
		// Temporary freezes are dropped rather than saved.
		frozen.clear();
		List<String> list = new ArrayList<String>();
		for(UUID uuid : permaFrozen) 
			list.add(uuid.toString());
		// Replaces the whole key, so players removed by /unfreeze also disappear from the file.
		permaFrozenYaml.set("perma-frozen", list);
		try {
			permaFrozenYaml.save(new File(getDataFolder(), "frozen.yml"));
		} catch (IOException e) {}
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// One permission guards all four commands, and every path returns true so Bukkit never
		// prints its own usage text.
		if(!sender.hasPermission("easyfreeze.freeze")) {
			sender.sendMessage(ChatColor.DARK_RED + "You can't do that!");
			return true;
		}
		if(command.getName().equalsIgnoreCase("freeze")) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Usage: /freeze <playername> [time]");
				return true;
			}
			final String player = args[0];
			String timeStr = null;
			if(args.length > 1)
				timeStr = args[1];
			// Only an online player can be frozen this way.
			final Player pl = getServer().getPlayer(player);
			if(pl == null) 
				sender.sendMessage(ChatColor.RED + "That player isn't online!");
			else {
				if(timeStr != null) {
					try {
						// A non-numeric time such as "abc" lands in the catch below and freezes
						// nobody; for time 30 the task runs 600 ticks later.
						final int time = Integer.parseInt(timeStr);
						// A copy of its own, so the timer below removes only this freeze's entry.
						final UUID id = UUID.fromString(pl.getUniqueId().toString());
						pl.sendMessage(ChatColor.RED + "You were frozen for " + time + " seconds!");
						sender.sendMessage(ChatColor.GREEN + "Froze " + pl.getName() + " for " + time + " seconds!");
						frozen.add(id);
						// delay is in ticks, 20 per second
						getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
							public void run() {
							// Looks the player up again by UUID because they may have logged out
							// during the delay; the sender is told either way, using the name as
							// typed.
							Player p = getServer().getPlayer(id);
							if(p != null) 
								p.sendMessage(ChatColor.GREEN + "You have been unfrozen!");
							sender.sendMessage(ChatColor.GREEN + "Unfroze " + player);
							// Another freeze of the player, even one made after an unfreeze, stays.
							if(frozen.contains(id)) 
								frozen.removeIf(u -> u == id);
						}}, time * 20); 
					} catch(NumberFormatException e) {
						sender.sendMessage(ChatColor.RED + "Invalid integer entered for time!");
					}
				} else {
					pl.sendMessage(ChatColor.RED + "You were frozen indefinitely!");
					sender.sendMessage(ChatColor.GREEN + "Froze " + pl.getName());
					// This UUID object is never the same object as a timed entry's copy, so no
					// timer removes this freeze; only /unfreeze does.
					frozen.add(pl.getUniqueId());
				}
			} 
		} else if(command.getName().equalsIgnoreCase("permafreeze")) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Usage: /permafreeze <playername>");
				return true;
			}
			String player = args[0];
			Player pl = getServer().getPlayer(player);
			if(pl == null) {
				// For a player who is not online, the UUID comes from getOfflinePlayer by name.
				OfflinePlayer op = getServer().getOfflinePlayer(player);
				if(op != null) {
					// No membership check, so the same UUID can be added more than once; /unfreeze
					// removes all copies at once.
					permaFrozen.add(op.getUniqueId());
					sender.sendMessage(ChatColor.GREEN + "Permanently froze " + op.getName());
				}
				else 
					sender.sendMessage(ChatColor.RED + "That player doesn't exist!");	
			} else {
				permaFrozen.add(pl.getUniqueId());
				sender.sendMessage(ChatColor.GREEN + "Permanently froze: " + pl.getName());
			}
		} else if(command.getName().equalsIgnoreCase("unfreeze")) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Usage: /unfreeze <playername>");
				return true;
			}
			String player = args[0];
			Player pl = getServer().getPlayer(player);
			if(pl == null) {
				OfflinePlayer op = getServer().getOfflinePlayer(player);
				if(op != null && frozen.contains(op.getUniqueId()) || permaFrozen.contains(op.getUniqueId())) {
					// Removing through a singleton collection drops every duplicate of the UUID,
					// where remove would drop only the first.
					frozen.removeAll(Collections.singleton(op.getUniqueId()));
					permaFrozen.removeAll(Collections.singleton(op.getUniqueId()));
					sender.sendMessage(ChatColor.GREEN + "Unfroze " + player);
				}
				else 
					sender.sendMessage(ChatColor.RED + "That player isn't online!");
			} else {
				// An online player in neither list gets an error and nothing changes.
				if(!frozen.contains(pl.getUniqueId()) && !permaFrozen.contains(pl.getUniqueId()))
					sender.sendMessage(ChatColor.RED + "That player wasn't frozen!");
				else {
					frozen.removeAll(Collections.singleton(pl.getUniqueId()));
					permaFrozen.removeAll(Collections.singleton(pl.getUniqueId()));
					sender.sendMessage(ChatColor.GREEN + "Unfroze " + pl.getName());
				}
			}
		} else if(command.getName().equalsIgnoreCase("checkfrozen")) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Usage: /checkfrozen <playername>");
				return true;
			}
			String player = args[0];			
			// Looks up by name for online and offline players alike, so the check still works
			// after logout.
			OfflinePlayer pl = getServer().getOfflinePlayer(player);
			if(pl != null) {
				UUID playerID = pl.getUniqueId();
				boolean isFrozen = frozen.contains(playerID) || permaFrozen.contains(playerID);
				// Prints the name as typed, not the account's stored name.
				sender.sendMessage(ChatColor.GRAY + player + " is currently " + (isFrozen ? "" : "not ") + "frozen.");
			} else 
				sender.sendMessage(ChatColor.RED + "That player doesn't exist!");
		}
		return true; 
	}
	
	/**
	 * Runs after lower-priority handlers; clearing the cancel flag for unfrozen players overrides
	 * any earlier handler that cancelled the move.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerMove(PlayerMoveEvent event) {
		UUID id = event.getPlayer().getUniqueId();
		// Every move event, including turning the head only, is cancelled for a frozen player.
		if(frozen.contains(id) || permaFrozen.contains(id))
			event.setCancelled(true);
		else
			event.setCancelled(false);
	}
	
}
