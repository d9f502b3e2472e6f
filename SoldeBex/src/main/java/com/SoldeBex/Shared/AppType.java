package com.SoldeBex.Shared;

import com.SoldeBex.Application.Environment;

/**
 * The kind of application the program runs as: refraction statics, unless the command line names
 * the velocity application with the setting app=velocity.
 */
public enum AppType
{
	Refraction, Velocity;

	public static AppType current()
	{
		// Read on every call, so a changed setting applies at once; a missing or other value gives
		// Refraction.
		String app = Environment.settings.get("app");
		return "velocity".equalsIgnoreCase(app) ? Velocity : Refraction;
	}

	public static boolean isRefraction()
	{
		return current() == Refraction;
	}

	public static boolean isVelocity()
	{
		return current() == Velocity;
	}
}
