package com.SoldeBex.Plugins;

/** A configuration service that a plug-in is given to check its set-up; each call tells whether it succeeded. */
public interface IPluginConfigService
{
	boolean start();

	boolean stop();

	boolean run();

	boolean reset();

	/**
	 * Validates the plug-in's set-up; false reports a failed check.
	 */
	boolean checkConfig();
}
