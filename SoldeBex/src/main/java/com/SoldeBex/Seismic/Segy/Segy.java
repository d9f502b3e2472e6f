package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A SEG-Y file: the 3200-byte textual header, the 400-byte binary header (and any extended textual
 * headers), then fixed-length trace records of a 240-byte trace header and the samples. Samples may be
 * IBM or IEEE floats or 1, 2, 4 or 8-byte integers, big-endian (little-endian files are recognised by
 * their sample format code).
 */
public class Segy implements ISeismicFile
{
	/** Header entry that populateEnsemble gives each trace: its zero-based position in the file */
	public static final String FILE_TRACE_INDEX = "FILE_TRACE_INDEX";
	/** Header entry that tells populateEnsembleWithData which file a trace belongs to */
	public static final String FILE_ID = "FILE_ID";

	protected String fileName = "";
	protected boolean fileOK = false;
	protected long fileByteCount = 0;
	protected int traceCount = 0;
	protected byte[] ebcdicBytes = new byte[3200];
	protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected Segy_Dictionary segyDictionary = null;
	protected GenericObjectListener listenerController = new GenericObjectListener();
	protected ByteBuffer sequentialBuffer = null;
	protected float[] sampleBuffer = new float[0];

	/** Sample interval in microseconds */
	public int sampleInterval = 0;
	/** Whether populateEnsembleWithData reads samples */
	public boolean loadData = true;

	// ---------------------------------------------------------------- file

	public void setFileName(String name)
	{
		setFileName(name, false);
	}

	/**
	 * Opens the file and reads its headers
	 * @param quiet Whether the listeners are not told
	 */
	public void setFileName(String name, boolean quiet)
	{
		fileName = name == null ? "" : name;
		fileOK = false;
		traceCount = 0;
		try
		{
			File file = new File(fileName);
			// 3600 bytes is the textual plus the binary header; shorter files leave fileOK false
			// and traceCount zero.
			if(file.isFile() && file.length() >= 3600)
			{
				fileByteCount = file.length();
				byte[] header = new byte[400];
				try(RandomAccessFile input = new RandomAccessFile(file, "r"))
				{
					input.readFully(ebcdicBytes);
					input.readFully(header);
					binaryHeader.parse(header);
					// With no sample count in the binary header, it is taken from the first trace
					// header, but only when that header is in the file.
					if(binaryHeader.samplesPerTrace < 1 && fileByteCount >= firstTracePosition() + 240)
					{
						// samples per trace from the first trace header (bytes 115-116)
						byte[] traceHeader = new byte[240];
						input.seek(firstTracePosition());
						input.readFully(traceHeader);
						// The mask reads the count unsigned, so 40000 samples does not turn
						// negative.
						binaryHeader.setSamplesPerTrace(ByteBuffer.wrap(traceHeader).order(binaryHeader.byteOrder).getShort(114) & 0xFFFF);
					}
				}
				sampleInterval = binaryHeader.sampleInterval;
				if(binaryHeader.bytesPerSample > 0 && binaryHeader.samplesPerTrace > 0)
				{
					// Integer division drops a partial record at the end: 3600 + 10 * 4240 + 100
					// bytes with 4240-byte traces give 10 traces.
					traceCount = (int) ((fileByteCount - firstTracePosition()) / binaryHeader.bytesPerTrace);
					fileOK = traceCount > 0;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			fileOK = false;
		}
		// Listeners are told even when the file could not be read; fileOK then tells them so.
		if(!quiet) listenerController.broadcast(this, fileName);
	}

	protected long firstTracePosition()
	{
		// Each extended textual header adds 3200 bytes: two put the first trace at byte 10000.
		return 3600L + 3200L * binaryHeader.extendedHeaders;
	}

	protected long tracePosition(long traceIndex)
	{
		// The long index keeps the position right beyond 2 GB.
		return firstTracePosition() + traceIndex * binaryHeader.bytesPerTrace;
	}

	public String fileName()
	{
		return fileName;
	}

	public boolean isFileOK()
	{
		return fileOK;
	}

	public int traceCount()
	{
		return traceCount;
	}

	public long fileByteCount()
	{
		return fileByteCount;
	}

	public int bytesPerTrace()
	{
		return binaryHeader.bytesPerTrace;
	}

	public int samplesPerTrace()
	{
		return binaryHeader.samplesPerTrace;
	}

	/** @return Sample interval in milliseconds */
	public float sampleInterval()
	{
		// Example: 2000 microseconds give 2.0 milliseconds.
		return sampleInterval / 1000f;
	}

	public Segy_FileHeader binaryHeader()
	{
		return binaryHeader;
	}

	public byte[] ebcdicBytes()
	{
		return ebcdicBytes;
	}

	public byte[] headerBytes()
	{
		return binaryHeader.bytes();
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	public void setSegyDictionary(Segy_Dictionary dictionary)
	{
		segyDictionary = dictionary;
	}

	protected Segy_Dictionary dictionary()
	{
		if(segyDictionary == null)
		{
			segyDictionary = new Segy_Dictionary();
			segyDictionary.addDefaultEntries();
		}
		return segyDictionary;
	}

	/** Gives the buffer that reads of consecutive traces use, so that they need not allocate one */
	public void setBufferForSequentialRead(ByteBuffer buffer)
	{
		sequentialBuffer = buffer;
	}

	// ---------------------------------------------------------------- reading traces

	/** Reads count consecutive trace records into a buffer in the file's byte order */
	protected ByteBuffer readTraceRecords(RandomAccessFile input, long firstTrace, int count) throws Exception
	{
		int length = count * binaryHeader.bytesPerTrace;
		// The shared buffer is used only when it holds all the records and has an array, since
		// readFully fills the array. Its byte order is set here, and its contents are overwritten
		// by the next read.
		ByteBuffer buffer = sequentialBuffer != null && sequentialBuffer.capacity() >= length && sequentialBuffer.hasArray()
				? sequentialBuffer : ByteBuffer.allocate(length);
		buffer.order(binaryHeader.byteOrder);
		input.seek(tracePosition(firstTrace));
		input.readFully(buffer.array(), 0, length);
		return buffer;
	}

	/** Converts the samples of the trace record at position into floats */
	protected float[] readSamples(ByteBuffer buffer, int position)
	{
		int samples = binaryHeader.samplesPerTrace;
		// The array is reused by the next call, so its values must be used or copied first.
		if(sampleBuffer.length != samples) sampleBuffer = new float[samples];
		int start = position + 240;
		int format = binaryHeader.sampleFormat;
		double weight = 1.0;
		// Only the integer formats 2, 3 and 8 are weighted; format 9 is read as is.
		if(format == 2 || format == 3 || format == 8)
		{
			// integer samples: value = integer * 2^-N, N from the trace weighting factor (bytes 169-170)
			weight = Math.scalb(1.0, -buffer.getShort(position + 168));
		}
		for(int k = 0; k < samples; k++)
		{
			switch(format)
			{
				case 1: sampleBuffer[k] = Tools_ByteArray.ibmToFloat(buffer.getInt(start + 4 * k)); break;
				case 2: sampleBuffer[k] = (float) (buffer.getInt(start + 4 * k) * weight); break;
				case 3: sampleBuffer[k] = (float) (buffer.getShort(start + 2 * k) * weight); break;
				case 5: sampleBuffer[k] = buffer.getFloat(start + 4 * k); break;
				case 6: sampleBuffer[k] = (float) buffer.getDouble(start + 8 * k); break;
				case 8: sampleBuffer[k] = (float) (buffer.get(start + k) * weight); break;
				case 9: sampleBuffer[k] = (float) buffer.getLong(start + 8 * k); break;
				// Codes not listed here are read as 4-byte IEEE floats.
				default: sampleBuffer[k] = buffer.getFloat(start + 4 * k); break;
			}
		}
		return sampleBuffer;
	}

	/** Adds a trace for the record at position: header values through the dictionary, and the samples when asked */
	protected void addTrace(Ensemble ensemble, ByteBuffer buffer, int position, long traceIndex, int indexEntry, boolean loadSamples) throws Exception
	{
		EnsembleTrace trace = ensemble.addTrace();
		dictionary().fillTraceHeader(buffer, position, trace.header());
		// Written after the dictionary values, so this entry always holds the trace's position
		// that populateEnsembleWithData reads back.
		trace.header().putLong(indexEntry, traceIndex);
		if(loadSamples) putSamples(trace, buffer, position);
	}

	protected void putSamples(EnsembleTrace trace, ByteBuffer buffer, int position)
	{
		float[] samples = readSamples(buffer, position);
		FloatArrayWrapper data = trace.data();
		data.insertArray(samples, samples.length);
		data.setSampleInterval(sampleInterval());
		// the first sample is recorded at the delay recording time (bytes 109-110, milliseconds)
		data.setFirstSampleCoord(buffer.getShort(position + 108));
	}

	protected int prepareEnsemble(Ensemble ensemble, boolean append)
	{
		if(!append) ensemble.clearTraces(false);
		dictionary().prepareSeismicHeaderDictionary(ensemble.dictionary());
		// The ensemble is cleared and its header entries are set before fileOK is checked, so even
		// a failed read leaves them in place.
		return ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, FILE_TRACE_INDEX, DataType.Long);
	}

	/**
	 * Adds count consecutive traces, from firstTrace (zero-based) on, to the ensemble
	 * @param loadSamples Whether the samples are read too, or the headers only
	 * @param append Whether the traces are added to those of the ensemble, or replace them
	 */
	public void populateEnsemble(Ensemble ensemble, int firstTrace, int count, boolean loadSamples, boolean append)
	{
		try
		{
			int indexEntry = prepareEnsemble(ensemble, append);
			if(!fileOK) return;
			// Count is cut to the traces left: with 100 traces, firstTrace 95 and count 10, 5 are
			// read; firstTrace past the end makes count negative and nothing is read.
			count = Math.min(count, traceCount - firstTrace);
			if(firstTrace < 0 || count < 1) return;
			try(RandomAccessFile input = new RandomAccessFile(fileName, "r"))
			{
				// Traces read at a time: as many as the shared buffer holds (1,000,000 bytes and
				// 4240-byte traces give 235), at least 1, or 2000 without one.
				int block = Math.max(1, Math.min(count, sequentialBuffer != null ? sequentialBuffer.capacity() / binaryHeader.bytesPerTrace : 2000));
				for(int done = 0; done < count; done += block)
				{
					int n = Math.min(block, count - done);
					ByteBuffer buffer = readTraceRecords(input, firstTrace + done, n);
					for(int k = 0; k < n; k++)
					{
						addTrace(ensemble, buffer, k * binaryHeader.bytesPerTrace, firstTrace + done + k, indexEntry, loadSamples);
					}
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the traces whose zero-based positions in the file the first count entries of traceIndices give
	 */
	public void populateEnsemble(Ensemble ensemble, long[] traceIndices, int count, boolean loadSamples, boolean append)
	{
		try
		{
			int indexEntry = prepareEnsemble(ensemble, append);
			if(!fileOK) return;
			try(RandomAccessFile input = new RandomAccessFile(fileName, "r"))
			{
				// Positions outside the file are skipped; a position given twice adds its trace
				// twice.
				for(int k = 0; k < count && k < traceIndices.length; k++)
				{
					long index = traceIndices[k];
					if(index < 0 || index >= traceCount) continue;
					ByteBuffer buffer = readTraceRecords(input, index, 1);
					addTrace(ensemble, buffer, 0, index, indexEntry, loadSamples);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the samples of the ensemble's traces that come from this file: those whose FILE_ID header equals
	 * fileId (every trace when the ensemble has no such header); the trace's position in the file is its
	 * FILE_TRACE_INDEX header, else its TRACE_SEQUENCE_FILE header less one
	 */
	public void populateEnsembleWithData(Ensemble ensemble, int fileId)
	{
		try
		{
			if(!fileOK || !loadData) return;
			int idEntry = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, FILE_ID);
			int indexEntry = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, FILE_TRACE_INDEX);
			int sequenceEntry = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.TRACE_SEQUENCE_FILE);
			try(RandomAccessFile input = new RandomAccessFile(fileName, "r"))
			{
				for(int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					// Without a FILE_ID entry every trace is taken to come from this file.
					if(idEntry >= 0 && trace.header().getInt(idEntry) != fileId) continue;
					// FILE_TRACE_INDEX is zero-based and TRACE_SEQUENCE_FILE one-based; with
					// neither, the trace's place in the ensemble is used.
					long index = indexEntry >= 0 ? trace.header().getLong(indexEntry)
							: sequenceEntry >= 0 ? trace.header().getLong(sequenceEntry) - 1 : t;
					// A trace with a position outside the file keeps the samples it had.
					if(index < 0 || index >= traceCount) continue;
					putSamples(trace, readTraceRecords(input, index, 1), 0);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ---------------------------------------------------------------- changed copies

	protected void copyFileHeader(RandomAccessFile input, RandomAccessFile output) throws Exception
	{
		// The textual, binary and extended headers are copied unchanged. The output is truncated
		// first so an older, longer file leaves no tail.
		byte[] header = new byte[(int) firstTracePosition()];
		input.seek(0);
		input.readFully(header);
		output.setLength(0);
		output.write(header);
	}

	/** Writes the sample interval (microseconds) into the binary header and every trace header of the file */
	public void changeSampleInterval(int microseconds)
	{
		try
		{
			if(!fileOK) return;
			ByteBuffer value = ByteBuffer.allocate(2).order(binaryHeader.byteOrder);
			// The value must fit in 16 bits; the cast keeps only the low 16.
			value.putShort(0, (short) microseconds);
			try(RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
			{
				// 3216 is bytes 17-18 of the binary header; offset 116 is bytes 117-118 of each
				// trace header.
				file.seek(3216);
				file.write(value.array());
				for(long t = 0; t < traceCount; t++)
				{
					file.seek(tracePosition(t) + 116);
					file.write(value.array());
				}
			}
			// Reads the headers again so the sample interval and the listeners follow the new
			// value.
			setFileName(fileName);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes a copy that keeps the traces whose 4-byte integer at byte firstByte (zero-based) of the trace header
	 * lies within [firstValue, lastValue]
	 */
	public void outputHeaderFilteredVersion(String outputPath, int firstByte, int firstValue, int lastValue)
	{
		try
		{
			if(!fileOK) return;
			try(RandomAccessFile input = new RandomAccessFile(fileName, "r"); RandomAccessFile output = new RandomAccessFile(outputPath, "rw"))
			{
				copyFileHeader(input, output);
				for(long t = 0; t < traceCount; t++)
				{
					ByteBuffer record = readTraceRecords(input, t, 1);
					// firstByte is relative to the record and the int is read in the file's byte
					// order; firstByte + 4 must lie within the record.
					int value = record.getInt(firstByte);
					// Only one record is written, since the buffer may be the larger shared one.
					if(value >= firstValue && value <= lastValue) output.write(record.array(), 0, binaryHeader.bytesPerTrace);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes a copy with 2-byte integer samples (format 3): each trace is scaled by a power of two, kept in its
	 * trace weighting factor (bytes 169-170), so that its largest amplitude takes about levels steps (at most 32767)
	 */
	public void outputCompressedVersion(String outputPath, int levels)
	{
		try
		{
			if(!fileOK) return;
			int samples = binaryHeader.samplesPerTrace;
			int levelCount = Math.max(1, Math.min(levels, 32767));
			try(RandomAccessFile input = new RandomAccessFile(fileName, "r"); RandomAccessFile output = new RandomAccessFile(outputPath, "rw"))
			{
				copyFileHeader(input, output);
				// A copy, so the header of this file keeps its own format code.
				ByteBuffer header = ByteBuffer.wrap(binaryHeader.bytes().clone()).order(binaryHeader.byteOrder);
				// Offset 24 is bytes 25-26 of the binary header, the sample format code.
				header.putShort(24, (short) 3);
				output.seek(3200);
				output.write(header.array());
				// Back past any extended headers copied above before the first trace is written.
				output.seek(firstTracePosition());
				// Example: 1000 samples give 2240-byte records.
				ByteBuffer record = ByteBuffer.allocate(240 + 2 * samples).order(binaryHeader.byteOrder);
				for(long t = 0; t < traceCount; t++)
				{
					ByteBuffer source = readTraceRecords(input, t, 1);
					float[] values = readSamples(source, 0);
					float max = 0f;
					for(float v : values) max = Math.max(max, Math.abs(v));
					// exponent = floor(log2(levels / max)): 1000 levels and max 3.0 give 8, so the
					// largest sample becomes 768, between half of levels and levels. An all-zero
					// trace gets 0.
					int exponent = max > 0f ? (int) Math.floor(Math.log(levelCount / (double) max) / Math.log(2.0)) : 0;
					exponent = Math.max(-32768, Math.min(32767, exponent));
					// The trace header is copied unchanged except for the weighting factor, which
					// readSamples turns back into 2^-exponent.
					System.arraycopy(source.array(), 0, record.array(), 0, 240);
					record.putShort(168, (short) exponent);
					for(int k = 0; k < samples; k++)
					{
						long q = Math.round(Math.scalb((double) values[k], exponent));
						// Clamped so that rounding cannot go past the 16-bit range.
						record.putShort(240 + 2 * k, (short) Math.max(-32768, Math.min(32767, q)));
					}
					output.write(record.array());
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the samples as a compressed seismic file: windows of samples, each with its own scale,
	 * one byte a sample (levels steps for the largest amplitude of the window, at most 125)
	 */
	public void outputWindowedCompression(String outputPath, int levels)
	{
		try
		{
			if(!fileOK) return;
			try(RandomAccessFile input = new RandomAccessFile(fileName, "r"))
			{
				CompressedSeismicFile.Writer writer = new CompressedSeismicFile.Writer(outputPath, binaryHeader.samplesPerTrace, sampleInterval(), levels);
				try
				{
					for(long t = 0; t < traceCount; t++)
					{
						// Each trace is written before the next read reuses the buffers.
						writer.write(readSamples(readTraceRecords(input, t, 1), 0));
					}
				}
				finally
				{
					// Closing writes the trace count into the header, so it runs even when a read
					// fails.
					writer.close();
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
