package com.BrasaLin.Echos;

import java.io.IOException;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: a gather of
 * traces of a trace file with their attributes. The attributes come from the SEG-Y trace headers: FFID (bytes 9-12),
 * CHANNEL and RECEIVER (13-16, the trace of the field record), SOURCE (17-20, energy source point), CDP (21-24),
 * OFFSET (37-40), as integers; REC_ELEV (41-44), SOU_ELEV (45-48), scaled by bytes 69-70, and SOU_X, SOU_Y, REC_X,
 * REC_Y (73-88), scaled by bytes 71-72, as doubles.
 */
public class XtParadigmTfGather
{
	protected static final String[] NAMES = { "FFID", "CHANNEL", "RECEIVER", "SOURCE", "CDP", "OFFSET", "REC_ELEV", "SOU_ELEV", "SOU_X", "SOU_Y", "REC_X", "REC_Y" };
	protected static final int[] POSITIONS = { 8, 12, 12, 16, 20, 36, 40, 44, 72, 76, 80, 84 };
	protected static final int[] SCALARS = { -1, -1, -1, -1, -1, -1, 68, 68, 70, 70, 70, 70 };

	protected final double sampleInterval;
	protected final float[][] samples;
	protected final double[][] attributes;

	/** Reads count traces of the file from trace first on (fewer at its end) */
	public XtParadigmTfGather(XtParadigmTraceFile file, long first, int count) throws IOException
	{
		if(!file.isValid()) throw new IOException("No traces in " + file.getName());
		int n = (int) Math.max(0, Math.min(count, file.getTraceCount() - first));
		int sampleCount = file.getSampleCount();
		sampleInterval = file.getSampleInterval();
		samples = new float[n][sampleCount];
		attributes = new double[n][NAMES.length];
		XtTraceHeader header = new XtTraceHeader(file);
		ModelItem vector = new ModelItem(sampleCount);
		for(int t = 0; t < n; t++)
		{
			file.readTrace(vector, sampleCount, 0, header, first + t);
			for(int i = 0; i < sampleCount; i++) samples[t][i] = vector.get(i);
			for(int a = 0; a < NAMES.length; a++) attributes[t][a] = header.value(POSITIONS[a], SCALARS[a]);
		}
	}

	/** @return Index of the attribute, -1 when the gather has none of that name */
	public int findAttribute(String name)
	{
		for(int a = 0; a < NAMES.length; a++)
		{
			if(NAMES[a].equalsIgnoreCase(name)) return a;
		}
		return -1;
	}

	/** @return Type of the attribute, null when the gather has none of that name */
	public ValueType getAttributeType(String name)
	{
		int a = findAttribute(name);
		if(a < 0) return null;
		return SCALARS[a] < 0 ? ValueType.XtTypeInt : ValueType.XtTypeDouble;
	}

	public int getTraceCount()
	{
		return samples.length;
	}

	public int getSampleCount()
	{
		return samples.length == 0 ? 0 : samples[0].length;
	}

	/** Sample interval in ms */
	public double getSampleInterval()
	{
		return sampleInterval;
	}

	public int getInt(int trace, int attribute)
	{
		return (int) attributes[trace][attribute];
	}

	public float getFloat(int trace, int attribute)
	{
		return (float) attributes[trace][attribute];
	}

	public double getDouble(int trace, int attribute)
	{
		return attributes[trace][attribute];
	}

	/** Copies count samples of a trace into the vector */
	public void readSamples(int trace, ModelItem vector, int count)
	{
		int n = Math.min(count, Math.min(vector.size(), samples[trace].length));
		for(int i = 0; i < n; i++) vector.set(i, samples[trace][i]);
	}
}
