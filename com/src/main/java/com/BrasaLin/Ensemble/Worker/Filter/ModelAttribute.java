package com.BrasaLin.Ensemble.Worker.Filter;

import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The state that the filter and export workers check before they work: a fatal error that would stop them
 * (verify) and a request to cancel the current work (cancelRequest), both null as none is ever raised; and the
 * helpers that the export registers.
 */
public class ModelAttribute
{
	/**
	 * These fields are final and null, so verify and cancelRequest always return null.
	 */
	private static final String fatalError = null;
	private static final String cancel = null;
	/**
	 * This field is volatile, so an array registered on one thread is seen by other threads.
	 */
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

	public static void register(RefractionHelper[] value)
	{
		helpers = value;
	}
}
