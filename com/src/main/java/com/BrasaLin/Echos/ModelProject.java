package com.BrasaLin.Echos;

/**
 * Sample vectors of the ECHOS host: created with room for a trace's samples, read sample by sample.
 */
public class ModelProject
{
	/**
	 * readTraces sizes the vector to a trace's sample count.
	 */
	public static ModelItem create(int size)
	{
		return new ModelItem(size);
	}

	public static float getValue(ModelItem vector, int index)
	{
		return vector.get(index);
	}
}
