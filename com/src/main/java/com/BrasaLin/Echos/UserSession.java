package com.BrasaLin.Echos;

/**
 * The ECHOS user session: the user under whose name the surveys are opened, started once the library is loaded.
 */
public class UserSession
{
	private static String name = "";

	public static void start(String user)
	{
		// A null user gives an empty name; surrounding whitespace is trimmed.
		name = user == null ? "" : user.trim();
	}

	/** @return The user of the session, "" before it starts */
	public static String getName()
	{
		return name;
	}
}
