package com.BrasaLin.Ensemble.Worker.Stacks;

/**
 * Flow settings of the trace stacker: trace mode (off) logs its trace states; debug mode (on) lets its loops run to
 * their end (off, they stop after their first pass).
 */
public class Settings
{
	/**
	 * One shared instance; its flags are public fields, so any writer changes them for every
	 * reader.
	 */
	public static Settings current = new Settings();

	public boolean traceMode = false;
	public boolean debugMode = true;

	public boolean isTraceMode()
	{
		return traceMode;
	}

	public boolean isDebugMode()
	{
		return debugMode;
	}
}
