// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;

	/**
	 * Public here; the stub Server calls it before onEnable.
	 */
	public final void init(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public final Server getServer() {
		return server;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	public Command getCommand(String name) {
		return server.getPluginCommand(name);
	}

	public void onEnable() {}

	public void onDisable() {}

	public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
