package com.BrasaLin.Echos;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the trace
 * file of a file record, read from its SEG-Y file (big-endian; samples as IBM or IEEE floats, or 32-, 16- or
 * 8-bit integers; the sample interval in ms).
 */
public class XtParadigmTraceFile
{
	protected final XtParadigmFileRec record;
	protected RandomAccessFile file;
	protected int openCount = 0;
	protected int sampleCount = 0;
	protected int format = 1;
	protected double sampleInterval = 0.0;
	protected long traceCount = 0;
	protected long dataStart = 3600;
	protected String mode = "";
	protected String option = "";

	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
		this.record = record;
	}

	public String getName()
	{
		return record.getFileName();
	}

	/** Opens the file and reads its binary header; false when it can't be read as a SEG-Y file with traces */
	public boolean isValid()
	{
		try
		{
			open();
			return sampleCount > 0 && traceCount > 0;
		}
		catch(IOException e)
		{
			return false;
		}
	}

	protected void open() throws IOException
	{
		if(file != null) return;
		RandomAccessFile f = new RandomAccessFile(record.file(), "r");
		try
		{
			f.seek(3216);
			sampleInterval = (f.readShort() & 0xffff) / 1000.0;
			f.seek(3220);
			sampleCount = f.readShort() & 0xffff;
			f.seek(3224);
			format = f.readShort();
			f.seek(3504);
			int extendedHeaders = Math.max(0, f.readShort());
			dataStart = 3600L + 3200L * extendedHeaders;
			if(bytesPerSample() == 0) throw new IOException("Unknown sample format " + format + " in " + getName());
			traceCount = Math.max(0, (f.length() - dataStart) / traceBytes());
		}
		catch(IOException e)
		{
			f.close();
			throw e;
		}
		file = f;
		openCount++;
	}

	protected int bytesPerSample()
	{
		switch(format)
		{
		case 1: case 2: case 5: return 4;
		case 3: return 2;
		case 8: return 1;
		default: return 0;
		}
	}

	protected long traceBytes()
	{
		return 240L + (long) sampleCount * bytesPerSample();
	}

	public void close()
	{
		try
		{
			if(file != null) file.close();
		}
		catch(IOException e)
		{
			// nothing is left open
		}
		file = null;
		openCount = 0;
	}

	public int getOpenCount()
	{
		return openCount;
	}

	public int getSampleCount()
	{
		return isValid() ? sampleCount : 0;
	}

	public long getTraceCount()
	{
		return isValid() ? traceCount : 0;
	}

	/** Sample interval in ms */
	public double getSampleInterval()
	{
		return isValid() ? sampleInterval : 0.0;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public void setOption(String option)
	{
		this.option = option;
	}

	/**
	 * Reads a trace: its header into the trace header, and size samples from sample first on into the vector
	 */
	public void readTrace(ModelItem vector, int size, int first, XtTraceHeader header, long trace) throws IOException
	{
		open();
		if(trace < 0 || trace >= traceCount) throw new IOException("No trace " + trace + " in " + getName());
		long start = dataStart + trace * traceBytes();
		file.seek(start);
		file.readFully(header.bytes);
		int count = Math.max(0, Math.min(Math.min(size, vector.size()), sampleCount - first));
		byte[] data = new byte[count * bytesPerSample()];
		file.seek(start + 240 + (long) first * bytesPerSample());
		file.readFully(data);
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(data);
		for(int i = 0; i < count; i++) vector.set(i, sample(buffer));
	}

	protected float sample(java.nio.ByteBuffer buffer)
	{
		switch(format)
		{
		case 1: return ibmToFloat(buffer.getInt());
		case 2: return buffer.getInt();
		case 3: return buffer.getShort();
		case 5: return buffer.getFloat();
		default: return buffer.get();
		}
	}

	/** Converts an IBM System/360 single precision float */
	protected static float ibmToFloat(int bits)
	{
		if((bits & 0x7fffffff) == 0) return 0.0f;
		int sign = bits >>> 31;
		int exponent = (bits >>> 24) & 0x7f;
		double fraction = (bits & 0x00ffffff) / (double) 0x01000000;
		double value = fraction * Math.pow(16.0, exponent - 64);
		return (float) (sign == 0 ? value : -value);
	}
}
