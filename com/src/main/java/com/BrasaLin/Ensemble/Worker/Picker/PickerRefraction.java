package com.BrasaLin.Ensemble.Worker.Picker;

import com.BrasaLin.Refraction.RefractionSetup;

/**
 * The refraction models that the point picker keeps between its runs: null until it stores some.
 */
public class PickerRefraction
{
	/**
	 * Volatile, so models stored on one thread are seen by later loads on another.
	 */
	private static volatile RefractionSetup[] models = null;

	public static RefractionSetup[] loadModels()
	{
		return models;
	}

	public static void storeModels(RefractionSetup[] value)
	{
		models = value;
	}
}
