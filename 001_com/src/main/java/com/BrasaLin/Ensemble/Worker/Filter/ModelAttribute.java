package com.BrasaLin.Ensemble.Worker.Filter;

import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The state that the filter and export workers check before they work: a fatal error that stops them
 * (verify), a request to cancel the current work (cancelRequest), both null while there is none; and the helpers
 * that the export registers.
 */
public class ModelAttribute
{
	private static volatile String fatalError = null;
	private static volatile String cancel = null;
	private static volatile RefractionHelper[] helpers = null;

	/** @return The fatal error, null when there is none */
	public static String verify()
	{
		return fatalError;
	}

	/** @return The cancel request, null when there is none */
	public static String cancelRequest()
	{
		return cancel;
	}

	public static void setFatalError(String message)
	{
		fatalError = message;
	}

	public static void setCancelRequest(String message)
	{
		cancel = message;
	}

	public static void register(RefractionHelper[] value)
	{
		helpers = value;
	}
}
