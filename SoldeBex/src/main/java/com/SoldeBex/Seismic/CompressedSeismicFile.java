package com.SoldeBex.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A compressed trace file. It begins with a 20-byte header (big-endian): the magic number "CSF1",
 * samples per trace, sample interval (float, milliseconds), samples per window and trace count.
 * Each trace follows as a 4-byte float (reserved, zero) and its windows: a float scale and one signed
 * byte a sample, the sample times the scale.
 */
public class CompressedSeismicFile
{
	/**
	 * Offsets into the header are fixed: the trace count that close() fills in is the int at byte
	 * 16.
	 */
	public static final int MAGIC = 0x43534631;
	public static final int HEADER_BYTES = 20;
	public static final int WINDOW_SAMPLES = 10;

	protected int samplesPerTrace = 0;
	protected float sampleInterval = 0f;

	/** Opens the file and reads its header; the counts stay zero when it is not a compressed seismic file */
	public void setFileName(String name)
	{
		// Reset first, so a failed or foreign file leaves zeros rather than the values of the file
		// opened before.
		samplesPerTrace = 0;
		sampleInterval = 0f;
		try(RandomAccessFile file = new RandomAccessFile(name == null ? "" : name, "r"))
		{
			// The magic number is read only when the whole 20-byte header is present.
			if(file.length() < HEADER_BYTES || file.readInt() != MAGIC) return;
			samplesPerTrace = file.readInt();
			sampleInterval = file.readFloat();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int samplesPerTrace()
	{
		return samplesPerTrace;
	}

	/** @return Sample interval in milliseconds */
	public float sampleInterval()
	{
		return sampleInterval;
	}

	/** Writes a compressed seismic file trace by trace */
	public static class Writer
	{
		protected RandomAccessFile file;
		protected int samplesPerTrace;
		protected int windowCount;
		protected float levels;
		protected int traceCount = 0;
		protected ByteBuffer record;

		/** @param levels Steps that the largest amplitude of a window takes (at most 125) */
		public Writer(String path, int samplesPerTrace, float sampleInterval, int levels) throws Exception
		{
			this.samplesPerTrace = samplesPerTrace;
			// Windows round up: 25 samples give 3 windows, the last padded with 5 zero bytes.
			this.windowCount = (samplesPerTrace + WINDOW_SAMPLES - 1) / WINDOW_SAMPLES;
			// Capping at 125 keeps round(sample * scale) within a signed byte, since no sample of
			// a window exceeds its largest amplitude.
			this.levels = Math.max(1, Math.min(levels, 125));
			this.record = ByteBuffer.allocate(4 + windowCount * (4 + WINDOW_SAMPLES));
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			file.writeInt(MAGIC);
			file.writeInt(samplesPerTrace);
			file.writeFloat(sampleInterval);
			file.writeInt(WINDOW_SAMPLES);
			// Trace count placeholder, filled in by close() once every trace is written.
			file.writeInt(0);
		}

		public void write(float[] samples) throws Exception
		{
			record.clear();
			record.putFloat(0f);
			for(int w = 0; w < windowCount; w++)
			{
				// The floor keeps the scale finite for an all-zero window, whose bytes then all
				// come out 0.
				float max = 1e-20f;
				for(int k = w * WINDOW_SAMPLES; k < (w + 1) * WINDOW_SAMPLES; k++)
				{
					if(k < samplesPerTrace) max = Math.max(max, Math.abs(samples[k]));
				}
				// Example: largest amplitude 2.5 and 100 levels give scale 40, so a sample of -1.2
				// is stored as -48.
				float scale = levels / max;
				record.putFloat(scale);
				for(int k = w * WINDOW_SAMPLES; k < (w + 1) * WINDOW_SAMPLES; k++)
				{
					record.put(k < samplesPerTrace ? (byte) Math.round(samples[k] * scale) : 0);
				}
			}
			// Each record is 4 + windowCount * 14 bytes: 46 for 3 windows.
			file.write(record.array(), 0, record.position());
			traceCount++;
		}

		public void close() throws Exception
		{
			file.seek(16);
			file.writeInt(traceCount);
			file.close();
		}
	}
}
