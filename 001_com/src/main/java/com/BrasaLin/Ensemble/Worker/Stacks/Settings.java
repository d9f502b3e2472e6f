package com.BrasaLin.Ensemble.Worker.Stacks;

/**
 * Settings of the stacking workers: whether they log their traces (trace mode) and their steps (debug mode); both
 * off by default.
 */
public class Settings
{
	public static Settings current = new Settings();

	public boolean traceMode = false;
	public boolean debugMode = false;

	public boolean isTraceMode()
	{
		return traceMode;
	}

	public boolean isDebugMode()
	{
		return debugMode;
	}
}
