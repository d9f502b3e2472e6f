/*
 * Tests that Environment.init turns command-line arguments into the static options and settings
 * maps. Each call replaces what an earlier call left, so the debug flag and the application type
 * follow only the latest arguments.
 */
package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.AppType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EnvironmentTest
{
	/**
	 * Environment keeps static state, so every test ends by initialising it with no arguments;
	 * otherwise a setting such as app=Velocity would carry into the next test.
	 */
	@AfterEach
	void reset()
	{
		Environment.init(new String[0]);
	}

	@Test
	void theCommandLineFillsOptionsAndSettings()
	{
		// The spaces around " threads = 4 " must be trimmed from both key and value for the lookup
		// of "threads" to give "4"; "-app=Velocity" becomes a setting, while "--debug" and the
		// file name become options.
		Environment.init(new String[] { "--debug", "line7.sgy", "-app=Velocity", " threads = 4 " });

		assertTrue(Environment.options.containsValue("debug"));
		assertTrue(Environment.options.containsValue("line7.sgy"));
		assertEquals("Velocity", Environment.settings.get("app"));
		assertEquals("4", Environment.settings.get("threads"));
		assertTrue(Environment.getIsDebug());
		assertTrue(AppType.isVelocity());

		// With no app setting the type falls back to refraction and debug is off, which shows that
		// init empties both maps before parsing.
		Environment.init(new String[] { "line7.sgy" });
		assertFalse(Environment.getIsDebug());
		assertTrue(Environment.settings.isEmpty());
		assertTrue(AppType.isRefraction());
	}
}
