package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * Whether the project lets the amplitude workers process their ensembles: it is never blocked.
 */
public class ModelProject
{
	/**
	 * Constant, so isProcessingBlocked always returns false and isProcessingAllowed always returns
	 * true.
	 */
	private static final boolean blocked = false;

	public static boolean isProcessingBlocked()
	{
		return blocked;
	}

	public static boolean isProcessingAllowed()
	{
		return !blocked;
	}
}
