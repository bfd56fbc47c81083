// Stand-in for Bukkit's Command and PluginCommand.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	private final String name;
	private JavaPlugin executor;

	public Command(String name, JavaPlugin executor) {
		this.name = name;
		this.executor = executor;
	}

	public String getName() {
		return name;
	}

	public void setExecutor(JavaPlugin executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// A false result prints no usage, unlike PluginCommand.
		return executor.onCommand(sender, this, label, args);
	}
}
