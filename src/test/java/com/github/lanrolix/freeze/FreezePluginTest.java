/*
 * Drives the freeze plug-in end to end. Each run starts a stub Server on the shared plugins
 * folder, feeds it a script of console lines and checks the tail of everything printed. A second
 * run in the same test sees whatever the first run left in that folder.
 */
package com.github.lanrolix.freeze;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FreezePluginTest {
	
	/**
	 * JUnit gives each test method a new folder, so state carries between runs only inside one
	 * test.
	 */
	@TempDir
	File plugins;
	
	private void run(String expected, String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new Server(plugins, new PrintStream(out, true)).run(new BufferedReader(new StringReader(String.join("\n", lines))));
		// Colour codes (a section sign plus one character) are stripped first. endsWith ignores
		// earlier output, and the raw output becomes the failure message.
		assertTrue(out.toString().replaceAll("\u00a7.", "").endsWith(expected), out.toString());
	}
	
	@Test
	public void timedFreezeEndsAfterItsSeconds() throws Exception {
		// wait 2 advances 40 ticks, so the first move is still blocked; the release messages must
		// print during wait 1, before the last move.
		run("Steve can't move\n[Steve] You have been unfrozen!\nUnfroze Steve\nSteve moved\n",
			"join Steve", "freeze Steve 3", "wait 2", "move Steve", "wait 1", "move Steve");
		// The later indefinite freeze must outlast the one-second timer of the freeze that
		// unfreeze already ended.
		run("Unfroze Steve\nSteve can't move\n", "join Steve", "freeze Steve 1", "unfreeze Steve", "freeze Steve", "wait 1", "move Steve");
	}
	
	@Test
	public void indefiniteFreezeHoldsUntilUnfreeze() throws Exception {
		run("Alex can't move\nUnfroze Alex\nAlex moved\n", "join Alex", "freeze Alex", "wait 100", "move Alex", "unfreeze Alex", "move Alex");
	}
	
	@Test
	public void permaFreezeSurvivesRestart() throws Exception {
		// An empty expectation always matches, so this run only records the perma-freezes, one of
		// them for a player who never joined.
		run("", "join Steve", "permafreeze Steve", "permafreeze Herobrine");
		run("Steve can't move\nHerobrine can't move\n", "join Steve", "join Herobrine", "move Steve", "move Herobrine");
	}
	
	@Test
	public void checkFrozen() throws Exception {
		run("Steve is currently frozen.\nAlex is currently not frozen.\n", "join Steve", "freeze Steve", "checkfrozen Steve", "checkfrozen Alex");
	}
	
	@Test
	public void senderWithoutPermissionIsRefused() throws Exception {
		// Stub players lack every permission, so Steve is refused and Alex stays free.
		run("[Steve] You can't do that!\nAlex moved\n", "join Steve", "join Alex", "as Steve freeze Alex", "move Alex");
	}
	
	@Test
	public void errorMessages() throws Exception {
		run("Usage: /freeze <playername> [time]\nThat player isn't online!\nInvalid integer entered for time!\nThat player wasn't frozen!\nSteve moved\n",
			"join Steve", "freeze", "freeze Nobody", "freeze Steve soon", "unfreeze Steve", "move Steve");
	}
	
	@Test
	public void unfreezeEndsEveryFreezeOfThePlayer() throws Exception {
		// Repeated freezes, and Alex's unfreeze while he is offline, must still leave both players
		// free.
		run("Steve moved\nAlex moved\n", "join Steve", "join Alex", "freeze Steve", "freeze Steve 60", "permafreeze Steve", "permafreeze Steve",
			"unfreeze Steve", "freeze Alex", "freeze Alex", "permafreeze Alex", "permafreeze Alex", "quit Alex", "unfreeze Alex",
			"join Alex", "move Steve", "move Alex");
	}
}
