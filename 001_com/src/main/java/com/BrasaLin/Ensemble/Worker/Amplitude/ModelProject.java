package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * Whether the project lets the amplitude workers process their ensembles: allowed until it is blocked.
 */
public class ModelProject
{
	private static volatile boolean blocked = false;

	public static boolean isProcessingBlocked()
	{
		return blocked;
	}

	public static boolean isProcessingAllowed()
	{
		return !blocked;
	}

	public static void setProcessingBlocked(boolean value)
	{
		blocked = value;
	}
}
