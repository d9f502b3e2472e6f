package com.BrasaLin.Echos;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: a sample
 * vector that the host fills with the samples of a trace.
 */
public class ModelItem
{
	protected final float[] values;

	public ModelItem(int size)
	{
		values = new float[Math.max(0, size)];
	}

	public int size()
	{
		return values.length;
	}

	public float get(int index)
	{
		return values[index];
	}

	public void set(int index, float value)
	{
		values[index] = value;
	}
}
