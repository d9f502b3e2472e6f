package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.table.AbstractTableModel;

/**
 * The 400-byte binary file header of a SEG-Y file (bytes 3201-3600), shown as a table of its fields.
 */
public class Segy_FileHeader extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** Name, first byte (1-based in the file) and size of the fields that the table shows */
	protected static final Object[][] FIELDS = {
		{ "Job identification number", 3201, 4 },
		{ "Line number", 3205, 4 },
		{ "Reel number", 3209, 4 },
		{ "Data traces per ensemble", 3213, 2 },
		{ "Auxiliary traces per ensemble", 3215, 2 },
		{ "Sample interval (microseconds)", 3217, 2 },
		{ "Original sample interval (microseconds)", 3219, 2 },
		{ "Samples per data trace", 3221, 2 },
		{ "Original samples per data trace", 3223, 2 },
		{ "Data sample format code", 3225, 2 },
		{ "Ensemble fold", 3227, 2 },
		{ "Trace sorting code", 3229, 2 },
		{ "Vertical sum code", 3231, 2 },
		{ "Measurement system (1 m, 2 ft)", 3255, 2 },
		{ "Impulse signal polarity", 3257, 2 },
		{ "SEG-Y format revision", 3501, 2 },
		{ "Fixed length trace flag", 3503, 2 },
		{ "Extended textual headers", 3505, 2 },
	};

	/**
	 * parse copies the first 400 bytes here, so headerBytes needs at least 400 bytes.
	 */
	protected byte[] bytes = new byte[400];

	/** Byte order of the file's headers and samples */
	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int sampleInterval = 0;
	public int samplesPerTrace = 0;
	public int sampleFormat = 1;
	public int bytesPerSample = 4;
	public int extendedHeaders = 0;
	/** Bytes of one trace record: its 240-byte header and its samples */
	public int bytesPerTrace = 240;
	public int traceByteLength = 240;

	/**
	 * Reads the header fields from the 400 bytes; the byte order is the one in which the sample format code is valid
	 */
	public void parse(byte[] headerBytes)
	{
		System.arraycopy(headerBytes, 0, bytes, 0, 400);
		byteOrder = ByteOrder.BIG_ENDIAN;
		// Offset 24 is the format code; e.g. code 5 stored little-endian reads 1280 big-endian,
		// which is unknown, so little-endian is tried. If neither order gives a known code,
		// big-endian stays.
		if(bytesPerSample(buffer().getShort(24)) < 1)
		{
			byteOrder = ByteOrder.LITTLE_ENDIAN;
			if(bytesPerSample(buffer().getShort(24)) < 1) byteOrder = ByteOrder.BIG_ENDIAN;
		}
		ByteBuffer buffer = buffer();
		// Masked to read unsigned, so values up to 65535 come through.
		sampleInterval = buffer.getShort(16) & 0xFFFF;
		samplesPerTrace = buffer.getShort(20) & 0xFFFF;
		sampleFormat = buffer.getShort(24);
		bytesPerSample = bytesPerSample(sampleFormat);
		// Offset 304 is bytes 3505-3506; a negative count is taken as 0.
		extendedHeaders = Math.max(0, buffer.getShort(304));
		setSamplesPerTrace(samplesPerTrace);
	}

	public void setSamplesPerTrace(int samples)
	{
		samplesPerTrace = samples;
		// An unknown format has 0 bytes per sample and counts as 1 here; e.g. 1000 samples of
		// format 5 give 240 + 4000 = 4240.
		bytesPerTrace = 240 + samplesPerTrace * Math.max(1, bytesPerSample);
		traceByteLength = bytesPerTrace;
	}

	/** @return Size of one sample in the format, 0 for an unknown format */
	public static int bytesPerSample(int formatCode)
	{
		switch(formatCode)
		{
			case 1: case 2: case 4: case 5: return 4;
			case 3: return 2;
			case 6: case 9: return 8;
			case 8: return 1;
			default: return 0;
		}
	}

	public byte[] bytes()
	{
		return bytes;
	}

	public ByteBuffer buffer()
	{
		// A new view on each call over the same array, so writes through it change bytes, and it
		// uses byteOrder as set at that moment.
		return ByteBuffer.wrap(bytes).order(byteOrder);
	}

	@Override
	public int getRowCount()
	{
		return FIELDS.length;
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public String getColumnName(int column)
	{
		return column == 0 ? "Field" : column == 1 ? "Bytes" : "Value";
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		int first = (Integer) FIELDS[row][1];
		int size = (Integer) FIELDS[row][2];
		if(column == 0) return FIELDS[row][0];
		if(column == 1) return first + "-" + (first + size - 1);
		// From the 1-based file position to the array index, e.g. 3255 gives 54.
		int position = first - 3201;
		// Two-byte fields are shown signed here, unlike the unsigned reads in parse.
		return size == 4 ? buffer().getInt(position) : (int) buffer().getShort(position);
	}
}
