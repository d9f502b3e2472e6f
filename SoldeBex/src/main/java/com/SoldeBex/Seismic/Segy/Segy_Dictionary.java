package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Maps trace header values to their place in the 240-byte SEG-Y trace header: each entry names a
 * (table, column) of the ensemble header, the byte offset and format of the value in the file, the type
 * it is stored with in the ensemble, and how the value is modified on reading (and undone on writing).
 * The dictionary saves itself as a tab-separated text file.
 */
public class Segy_Dictionary
{
	/** How a value read from the file is changed before it is stored */
	public enum Modification
	{
		None("None"),
		Multiply("Multiply by number"),
		Divide("Divide by number"),
		Add("Add number"),
		CoordinateScalar("Apply coordinate scalar (bytes 71-72)"),
		ElevationScalar("Apply elevation scalar (bytes 69-70)");

		public final String Description;

		Modification(String description)
		{
			this.Description = description;
		}
	}

	public static class Entry
	{
		public String tableName = TABLE_NAME;
		public String name = "";
		/** Zero-based byte offset of the value in the trace header */
		public int offset = 0;
		/** Format of the value in the file: Short, Int, Float, FloatIBM, Long or Double */
		public DataType dataType = DataType.Int;
		/** Type the value is stored with in the ensemble header */
		public DataType storedType = DataType.Int;
		public Modification modification = Modification.None;
		/** The number that Multiply, Divide and Add use */
		public int number = 1;
		/** Whether the value is read from the file; when not, every trace gets doubleValue */
		public boolean doubleFlag = true;
		public double doubleValue = 0.0;
		/** Index of the value in the ensemble header, set by prepareSeismicHeaderDictionary */
		public int headerIndex = -1;
		/** Value of the entry in the test trace given by setTestData */
		public double testValue = 0.0;
	}

	public static final String TABLE_NAME = "SEGY";
	public static final String FILE_EXTENSION = ".segydict";
	/**
	 * fileExtensions gives the extension without the dot that FILE_EXTENSION has.
	 */
	public static final String h = "segydict";
	public static final String[] fileExtensions = { h };

	// Names of the standard (SEG-Y revision 1) trace header fields of the default entries
	public static final String TRACE_SEQUENCE_LINE = "TRACE_SEQUENCE_LINE";
	public static final String TRACE_SEQUENCE_FILE = "TRACE_SEQUENCE_FILE";
	public static final String FIELD_RECORD = "FIELD_RECORD";
	public static final String TRACE_NUMBER = "TRACE_NUMBER";
	public static final String ENERGY_SOURCE_POINT = "ENERGY_SOURCE_POINT";
	public static final String CDP = "CDP";
	public static final String CDP_TRACE = "CDP_TRACE";
	public static final String TRACE_IDENTIFICATION_CODE = "TRACE_IDENTIFICATION_CODE";
	public static final String OFFSET = "OFFSET";
	public static final String RECEIVER_GROUP_ELEVATION = "RECEIVER_GROUP_ELEVATION";
	public static final String SURFACE_ELEVATION_AT_SOURCE = "SURFACE_ELEVATION_AT_SOURCE";
	public static final String SOURCE_DEPTH = "SOURCE_DEPTH_BELOW_SURFACE";
	public static final String SOURCE_X = "SOURCE_X";
	public static final String SOURCE_Y = "SOURCE_Y";
	public static final String GROUP_X = "GROUP_X";
	public static final String GROUP_Y = "GROUP_Y";
	public static final String SOURCE_UPHOLE_TIME = "SOURCE_UPHOLE_TIME";
	public static final String GROUP_UPHOLE_TIME = "GROUP_UPHOLE_TIME";
	public static final String SOURCE_STATIC_CORRECTION = "SOURCE_STATIC_CORRECTION";
	public static final String GROUP_STATIC_CORRECTION = "GROUP_STATIC_CORRECTION";
	public static final String TOTAL_STATIC_APPLIED = "TOTAL_STATIC_APPLIED";
	public static final String DELAY_RECORDING_TIME = "DELAY_RECORDING_TIME";
	public static final String NUMBER_OF_SAMPLES = "NUMBER_OF_SAMPLES";
	public static final String SAMPLE_INTERVAL = "SAMPLE_INTERVAL";
	public static final String CDP_X = "CDP_X";
	public static final String CDP_Y = "CDP_Y";
	public static final String INLINE_3D = "INLINE_3D";
	public static final String CROSSLINE_3D = "CROSSLINE_3D";
	public static final String SHOT_POINT = "SHOT_POINT";

	/**
	 * Entries keep the order they were added in; values are filled, written and saved in this
	 * order.
	 */
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected String fileName = "";
	protected GenericObjectListener listenerController = new GenericObjectListener();

	/** Set by the wizard pages while they edit the dictionary */
	public boolean active = true;
	/** Why the last validity check failed */
	public String errorMessage = "";

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	// ---------------------------------------------------------------- entries

	/**
	 * Adds an entry, replacing one of the same table and name
	 */
	public Entry addEntry(String tableName, String name, DataType fileType, DataType storedType, int offset, Modification modification, int number)
	{
		// A replaced entry keeps its place in the list and its headerIndex and testValue;
		// doubleFlag and doubleValue are reset to read from the file.
		Entry entry = getEntry(tableName, name);
		if(entry == null)
		{
			entry = new Entry();
			entries.add(entry);
		}
		entry.tableName = tableName;
		entry.name = name;
		entry.dataType = fileType;
		entry.storedType = storedType;
		entry.offset = offset;
		entry.modification = modification;
		entry.number = number;
		entry.doubleFlag = true;
		entry.doubleValue = 0.0;
		return entry;
	}

	public Entry getEntry(String tableName, String name)
	{
		for(Entry entry : entries)
		{
			// Table and name match ignoring case, so "segy" finds an entry of table "SEGY".
			if(entry.tableName.equalsIgnoreCase(tableName) && entry.name.equalsIgnoreCase(name)) return entry;
		}
		return null;
	}

	/** @return The entry, added (a short at offset 0) when the dictionary does not hold it */
	public Entry getEntry_Create(String tableName, String name)
	{
		Entry entry = getEntry(tableName, name);
		if(entry != null) return entry;
		// The caller is expected to set offset and types; a short at offset 0 stored as Double is
		// only a starting point.
		return addEntry(tableName, name, DataType.Short, DataType.Double, 0, Modification.None, 1);
	}

	public boolean hasEntry(String tableName, String name)
	{
		return getEntry(tableName, name) != null;
	}

	public void removeEntry(String tableName, String name)
	{
		Entry entry = getEntry(tableName, name);
		if(entry != null) entries.remove(entry);
	}

	public void removeAll()
	{
		entries.clear();
	}

	/** @return Names of the entries of the table */
	public ArrayList<String> columns(String tableName)
	{
		ArrayList<String> names = new ArrayList<String>();
		for(Entry entry : entries)
		{
			if(entry.tableName.equalsIgnoreCase(tableName)) names.add(entry.name);
		}
		return names;
	}

	protected void add(String name, DataType type, int firstByte, Modification modification)
	{
		// A modified value is stored as Double because scalars make fractions: 123456 with scalar
		// -100 is 1234.56. An unmodified short is stored as Int.
		DataType stored = modification == Modification.None ? (type == DataType.Short ? DataType.Int : type) : DataType.Double;
		// firstByte is one-based as in the SEG-Y tables: SOURCE_X at byte 73 gets offset 72.
		addEntry(TABLE_NAME, name, type, stored, firstByte - 1, modification, 1);
	}

	/**
	 * Adds the standard trace header fields of SEG-Y revision 1 that the imports use;
	 * coordinates and elevations get their scalars applied
	 */
	public void addDefaultEntries()
	{
		// Calling this again replaces the same entries rather than adding duplicates.
		add(TRACE_SEQUENCE_LINE, DataType.Int, 1, Modification.None);
		add(TRACE_SEQUENCE_FILE, DataType.Int, 5, Modification.None);
		add(FIELD_RECORD, DataType.Int, 9, Modification.None);
		add(TRACE_NUMBER, DataType.Int, 13, Modification.None);
		add(ENERGY_SOURCE_POINT, DataType.Int, 17, Modification.None);
		add(CDP, DataType.Int, 21, Modification.None);
		add(CDP_TRACE, DataType.Int, 25, Modification.None);
		add(TRACE_IDENTIFICATION_CODE, DataType.Short, 29, Modification.None);
		add(OFFSET, DataType.Int, 37, Modification.None);
		add(RECEIVER_GROUP_ELEVATION, DataType.Int, 41, Modification.ElevationScalar);
		add(SURFACE_ELEVATION_AT_SOURCE, DataType.Int, 45, Modification.ElevationScalar);
		add(SOURCE_DEPTH, DataType.Int, 49, Modification.ElevationScalar);
		add(SOURCE_X, DataType.Int, 73, Modification.CoordinateScalar);
		add(SOURCE_Y, DataType.Int, 77, Modification.CoordinateScalar);
		add(GROUP_X, DataType.Int, 81, Modification.CoordinateScalar);
		add(GROUP_Y, DataType.Int, 85, Modification.CoordinateScalar);
		add(SOURCE_UPHOLE_TIME, DataType.Short, 95, Modification.None);
		add(GROUP_UPHOLE_TIME, DataType.Short, 97, Modification.None);
		add(SOURCE_STATIC_CORRECTION, DataType.Short, 99, Modification.None);
		add(GROUP_STATIC_CORRECTION, DataType.Short, 101, Modification.None);
		add(TOTAL_STATIC_APPLIED, DataType.Short, 103, Modification.None);
		add(DELAY_RECORDING_TIME, DataType.Short, 109, Modification.None);
		add(NUMBER_OF_SAMPLES, DataType.Short, 115, Modification.None);
		add(SAMPLE_INTERVAL, DataType.Short, 117, Modification.None);
		add(CDP_X, DataType.Int, 181, Modification.CoordinateScalar);
		add(CDP_Y, DataType.Int, 185, Modification.CoordinateScalar);
		add(INLINE_3D, DataType.Int, 189, Modification.None);
		add(CROSSLINE_3D, DataType.Int, 193, Modification.None);
		add(SHOT_POINT, DataType.Int, 197, Modification.None);
	}

	/**
	 * Adds the fields that a 2D line needs for refraction statics: record and channel numbers, source point,
	 * CDP, offset, source and group positions and elevations, uphole times, delay and sampling
	 */
	public void addDefaultEntries_SEI2D()
	{
		// Entries already present are redefined the same way; other entries are kept.
		add(TRACE_SEQUENCE_FILE, DataType.Int, 5, Modification.None);
		add(FIELD_RECORD, DataType.Int, 9, Modification.None);
		add(TRACE_NUMBER, DataType.Int, 13, Modification.None);
		add(ENERGY_SOURCE_POINT, DataType.Int, 17, Modification.None);
		add(CDP, DataType.Int, 21, Modification.None);
		add(OFFSET, DataType.Int, 37, Modification.None);
		add(RECEIVER_GROUP_ELEVATION, DataType.Int, 41, Modification.ElevationScalar);
		add(SURFACE_ELEVATION_AT_SOURCE, DataType.Int, 45, Modification.ElevationScalar);
		add(SOURCE_DEPTH, DataType.Int, 49, Modification.ElevationScalar);
		add(SOURCE_X, DataType.Int, 73, Modification.CoordinateScalar);
		add(SOURCE_Y, DataType.Int, 77, Modification.CoordinateScalar);
		add(GROUP_X, DataType.Int, 81, Modification.CoordinateScalar);
		add(GROUP_Y, DataType.Int, 85, Modification.CoordinateScalar);
		add(SOURCE_UPHOLE_TIME, DataType.Short, 95, Modification.None);
		add(GROUP_UPHOLE_TIME, DataType.Short, 97, Modification.None);
		add(DELAY_RECORDING_TIME, DataType.Short, 109, Modification.None);
		add(NUMBER_OF_SAMPLES, DataType.Short, 115, Modification.None);
		add(SAMPLE_INTERVAL, DataType.Short, 117, Modification.None);
	}

	// ---------------------------------------------------------------- checks

	protected boolean hasName(String name)
	{
		for(Entry entry : entries)
		{
			// The table is ignored here: an entry of any table satisfies a name.
			if(entry.name.equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	protected boolean requireNames(String... names)
	{
		for(String name : names)
		{
			if(!hasName(name))
			{
				// The check stops at the first missing name; success clears errorMessage.
				errorMessage = "The header dictionary has no entry " + name;
				return false;
			}
		}
		errorMessage = "";
		return true;
	}

	/** @return true when the dictionary maps what a pre-stack import needs: record, channel and both positions */
	public boolean isValidPreStack()
	{
		return requireNames(FIELD_RECORD, TRACE_NUMBER, SOURCE_X, SOURCE_Y, GROUP_X, GROUP_Y);
	}

	/** @return true when the dictionary maps what a post-stack import (CDP positions and bins) or a pre-stack one needs */
	public boolean isValidPostStack(boolean postStack)
	{
		// With postStack false only the pre-stack fields are checked.
		if(!postStack) return isValidPreStack();
		return requireNames(CDP_X, CDP_Y, INLINE_3D, CROSSLINE_3D);
	}

	// ---------------------------------------------------------------- files

	public String getFileName()
	{
		return fileName;
	}

	/** @return true when the dictionary has a file and the file exists */
	public boolean isFileNameValid()
	{
		return fileName != null && !fileName.isEmpty() && new File(fileName).isFile();
	}

	/** Saves the dictionary under a new file name */
	public void setFileName(String name)
	{
		fileName = name == null ? "" : name;
		// Writes at once; an empty name makes save() return false without writing.
		save();
	}

	/** Reads the dictionary from a file, which becomes its file name */
	public void setOpenFileName(String name)
	{
		fileName = name == null ? "" : name;
		read();
	}

	public boolean save()
	{
		try
		{
			if(fileName.isEmpty()) return false;
			try(PrintWriter writer = new PrintWriter(fileName, "UTF-8"))
			{
				writer.println("# SEG-Y header dictionary: table, name, file type, stored type, first byte, modification, number, from file, value");
				for(Entry entry : entries)
				{
					// First bytes are saved one-based and enums by name, the form read() parses
					// back.
					writer.println(entry.tableName + "\t" + entry.name + "\t" + entry.dataType.name() + "\t" + entry.storedType.name() + "\t"
							+ (entry.offset + 1) + "\t" + entry.modification.name() + "\t" + entry.number + "\t" + entry.doubleFlag + "\t" + entry.doubleValue);
				}
			}
			listenerController.broadcast(this, null);
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected boolean read()
	{
		try
		{
			// Cleared first, so a missing file leaves the dictionary empty, and a bad line clears
			// it again: the read keeps all lines or none.
			entries.clear();
			if(!isFileNameValid()) return false;
			try(BufferedReader reader = new BufferedReader(new FileReader(fileName)))
			{
				String line;
				while((line = reader.readLine()) != null)
				{
					if(line.startsWith("#") || line.trim().isEmpty()) continue;
					// The -1 limit keeps trailing empty fields, so the field count is exact.
					String[] parts = line.split("\t", -1);
					if(parts.length < 7) throw new Exception("Bad line in header dictionary " + fileName + ": " + line);
					Entry entry = addEntry(parts[0], parts[1], DataType.valueOf(parts[2]), DataType.valueOf(parts[3]),
							Integer.parseInt(parts[4].trim()) - 1, Modification.valueOf(parts[5]), Integer.parseInt(parts[6].trim()));
					// Lines of 7 fields keep addEntry's defaults: read from the file, value 0.
					if(parts.length >= 9)
					{
						entry.doubleFlag = Boolean.parseBoolean(parts[7].trim());
						entry.doubleValue = Double.parseDouble(parts[8].trim());
					}
				}
			}
			listenerController.broadcast(this, null);
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			entries.clear();
			return false;
		}
	}

	// ---------------------------------------------------------------- reading and writing values

	/** Adds every entry to the ensemble dictionary and remembers where its values go */
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		for(Entry entry : entries)
		{
			// headerIndex refers to the dictionary prepared last, so fillTraceHeader must fill
			// headers of that same ensemble.
			entry.headerIndex = dictionary.addEntry(entry.tableName, entry.name, entry.storedType);
		}
	}

	/** Reads a value of the given format at an absolute position */
	protected static double readValue(ByteBuffer buffer, int position, DataType type)
	{
		// Int and types not listed read 4 bytes; Bool reads one byte.
		switch(type)
		{
			case Short: return buffer.getShort(position);
			case Float: return buffer.getFloat(position);
			case FloatIBM: return Tools_ByteArray.ibmToFloat(buffer.getInt(position));
			case Long: return buffer.getLong(position);
			case Double: return buffer.getDouble(position);
			case Bool: return buffer.get(position) != 0 ? 1.0 : 0.0;
			default: return buffer.getInt(position);
		}
	}

	/** Writes a value in the given format at an absolute position */
	protected static void writeValue(ByteBuffer buffer, int position, DataType type, double value)
	{
		switch(type)
		{
			// Integer formats round to nearest, halves upward: 2.5 becomes 3, -2.5 becomes -2.
			case Short: buffer.putShort(position, (short) Math.round(value)); break;
			case Float: buffer.putFloat(position, (float) value); break;
			case FloatIBM: buffer.putInt(position, Tools_ByteArray.floatToIBM((float) value)); break;
			case Long: buffer.putLong(position, Math.round(value)); break;
			case Double: buffer.putDouble(position, value); break;
			case Bool: buffer.put(position, (byte) (value != 0.0 ? 1 : 0)); break;
			default: buffer.putInt(position, (int) Math.round(value)); break;
		}
	}

	/** The SEG-Y scalar rule: a positive scalar multiplies, a negative one divides, zero leaves the value */
	protected static double scalarFactor(int scalar)
	{
		// Example: scalar -100 turns 123456 into 1234.56; scalar 10 turns 5 into 50.
		if(scalar > 0) return scalar;
		if(scalar < 0) return 1.0 / -scalar;
		return 1.0;
	}

	/** @return Factor and shift (value * factor + shift) of the entry's modification for the trace header at position */
	protected static double[] modification(Entry entry, ByteBuffer buffer, int position)
	{
		switch(entry.modification)
		{
			case Multiply: return new double[] { entry.number, 0.0 };
			// Divide by 0 falls back to a factor of 1.
			case Divide: return new double[] { entry.number == 0 ? 1.0 : 1.0 / entry.number, 0.0 };
			case Add: return new double[] { 1.0, entry.number };
			// The scalars come from the same trace header: bytes 71-72 at offset 70 and 69-70 at
			// offset 68.
			case CoordinateScalar: return new double[] { scalarFactor(buffer.getShort(position + 70)), 0.0 };
			case ElevationScalar: return new double[] { scalarFactor(buffer.getShort(position + 68)), 0.0 };
			default: return new double[] { 1.0, 0.0 };
		}
	}

	/** @return The entry's value in the trace header that starts at position, with its modification applied */
	protected static double value(Entry entry, ByteBuffer buffer, int position)
	{
		// A fixed value gives every trace doubleValue without touching the buffer.
		if(!entry.doubleFlag) return entry.doubleValue;
		double[] change = modification(entry, buffer, position);
		return readValue(buffer, position + entry.offset, entry.dataType) * change[0] + change[1];
	}

	/**
	 * Reads the values of the trace header that starts at position in the buffer (in the buffer's byte order)
	 * into the ensemble trace header; prepareSeismicHeaderDictionary must have run first
	 */
	public void fillTraceHeader(ByteBuffer buffer, int position, Column_Abstract header) throws Exception
	{
		for(Entry entry : entries)
		{
			// Entries never prepared for an ensemble are skipped.
			if(entry.headerIndex < 0) continue;
			double value = value(entry, buffer, position);
			switch(entry.storedType)
			{
				case Short:
				// Values are rounded, not truncated, for integer storage: 1234.56 stored as Int
				// becomes 1235.
				case Int: header.putInt(entry.headerIndex, (int) Math.round(value)); break;
				case Long: header.putLong(entry.headerIndex, Math.round(value)); break;
				case Float:
				case FloatIBM: header.putFloat(entry.headerIndex, (float) value); break;
				case Bool: header.putBool(entry.headerIndex, value != 0.0); break;
				default: header.putDouble(entry.headerIndex, value); break;
			}
		}
	}

	/**
	 * Writes the ensemble header values of the entries into the trace header that starts at position,
	 * undoing each modification (the scalars already in the trace header are used)
	 * @param dictionary Dictionary of the ensemble that the header belongs to
	 */
	public void writeTraceHeader(EnsembleHeaderDictionary dictionary, Column_Abstract header, ByteBuffer buffer, int position) throws Exception
	{
		for(Entry entry : entries)
		{
			// Fixed values and entries missing from the ensemble dictionary are not written.
			if(!entry.doubleFlag) continue;
			int index = dictionary.getEntryIndex(entry.tableName, entry.name);
			if(index < 0) continue;
			// The scalars are read from the buffer as it stands, so an entry written earlier in
			// the list that overwrites scalar bytes changes the factor for later entries.
			double[] change = modification(entry, buffer, position);
			// Undoes the read: 1234.56 with scalar -100 goes back to 123456.
			double value = (header.getDouble(index) - change[1]) / change[0];
			writeValue(buffer, position + entry.offset, entry.dataType, value);
		}
	}

	/**
	 * Sets the trace whose values the dictionary editors show
	 * @param traceBytes The trace header bytes (big-endian SEG-Y)
	 * @param traceNumber Number of the trace in its file
	 * @param sampleFormat Sample format code of the file (header values do not depend on it)
	 */
	public void setTestData(byte[] traceBytes, int traceNumber, int sampleFormat)
	{
		try
		{
			if(traceBytes == null || traceBytes.length < 240) return;
			// The test bytes are always read big-endian, whatever order the file uses.
			ByteBuffer buffer = ByteBuffer.wrap(traceBytes).order(ByteOrder.BIG_ENDIAN);
			for(Entry entry : entries)
			{
				// An entry whose offset lies beyond the given bytes gets 0, and the rest are still
				// filled.
				try { entry.testValue = value(entry, buffer, 0); }
				catch(IndexOutOfBoundsException outside) { entry.testValue = 0.0; }
			}
			// Listeners get the trace number as the object.
			listenerController.broadcast(this, Integer.valueOf(traceNumber));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
