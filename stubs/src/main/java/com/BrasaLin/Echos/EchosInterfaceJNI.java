package com.BrasaLin.Echos;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the
 * state of the native interface. This stand-in serves local data (see XtParadigmEnvironment), so its interface
 * is always active and enabled.
 */
public class EchosInterfaceJNI
{
	public static boolean isActive()
	{
		return true;
	}

	public static boolean isInactive()
	{
		return !isActive();
	}

	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean isDisabled()
	{
		return !isEnabled();
	}
}
