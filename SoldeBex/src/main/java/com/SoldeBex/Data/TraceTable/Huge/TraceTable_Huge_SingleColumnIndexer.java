/*
 * Builds and reads a disk-backed index from each int key of a column to the values recorded under
 * it. Building takes two passes: prepare_FirstPass deletes old files, add_FirstPass counts
 * occurrences per key, prepare_SecondPass sizes an array per key from those counts, add_SecondPass
 * fills the arrays, and finished_SecondPass checks the totals and writes two files. The buffer
 * file holds, per key, the 4-byte key followed by its 8-byte values. The entry file holds a header
 * and, per key, its count and byte offset in the buffer file. Once built, or loaded by the
 * constructor, get seeks to a key's offset and copies its values into a column.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_Huge_SingleColumnIndexer
{
	protected String bufferFileName = "";
	protected String entryFileName = "";
	protected String tableName;
	protected String columnName;

	/**
	 * A single mutable key reused for every map lookup, so get and the add methods allocate no key
	 * object; only new map entries get their own HashKey_Integer.
	 */
	protected HashKey_Integer lookupKey = new HashKey_Integer(0);
	protected HashMap<HashKey_Integer, Entry> entries = new HashMap<HashKey_Integer, Entry>();
	/**
	 * Total number of values the second pass must deliver across all keys; finished_SecondPass
	 * compares the sum of entry counts against it.
	 */
	protected long expectedCount = 0;
	/**
	 * Width of the values stored in the buffer file; get picks 8-byte or 4-byte reads from it.
	 */
	protected DataType dataType = DataType.Int;
	/**
	 * Set only after both files are written or successfully read, so valid() is false during and
	 * after a failed build.
	 */
	protected boolean built = false;
	protected static final int FILE_MAGIC = 434324;
	private static final String[] STRINGS;

	// Decodes the string table: length-prefixed parts, each XORed with a rotating key.
	static
	{
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 16;
		int position = -1;
		int keyBase = 76;
		boolean secondBlock = false;

		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 47;
						break;
					case 1:
						mask = 21;
						break;
					case 2:
						mask = 121;
						break;
					case 3:
						mask = 105;
						break;
					case 4:
						mask = 13;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 97;
						break;
				}
				chars[i] = (char) (chars[i] ^ (keyBase ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += partLength;
			if (position < dataLength)
			{
				partLength = data.charAt(position);
				continue;
			}

			if (secondBlock)
			{
				break;
			}

			data = "";
			dataLength = "".length();
			partLength = 6;
			position = -1;
			keyBase = 58;
			secondBlock = true;
		}

		STRINGS = decoded;
	}

	public boolean valid()
	{
		if (built)
		{
			return true;
		}

		return false;
	}

	/**
	 * Loads the index when both files already exist; if either is missing, clear() deletes any
	 * leftover file so a build starts from nothing.
	 */
	public TraceTable_Huge_SingleColumnIndexer(String _tableName, String _columnName) throws Exception
	{
		try
		{
			columnName = _columnName;
			tableName = _tableName;
			bufferFileName = fileNameBuffer(tableName, columnName);
			entryFileName = fileNameEntry(tableName, columnName);

			if (Tools_FileSystem.exists_file(bufferFileName))
			{
				if (Tools_FileSystem.exists_file(entryFileName))
				{
					readEntries();
					built = true;
					return;
				}
			}

			clear();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void clear() throws Exception
	{
		try
		{
			entries.clear();
			Tools_FileSystem.deleteFile(bufferFileName);
			Tools_FileSystem.deleteFile(entryFileName);
			built = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Entry file layout: magic int, version int, entry count int, then per entry key int, count
	 * int and offset. The offset is an int in version 1000 and a long in 1001 and 1002, giving 12
	 * or 16 bytes per entry.
	 */
	protected void readEntries() throws Exception
	{
		try
		{
			entries.clear();

			RandomAccessFile f = new RandomAccessFile(entryFileName, STRINGS[9]);
			// dataType is reset to Int before parsing; only the 1002 branch switches it to Long.
			// An unknown version closes the file with no entries loaded and built still set by the
			// caller.
			this.dataType = DataType.Int;

			int magic = f.readInt();
			int version = f.readInt();

			try
			{
				if (!(magic == FILE_MAGIC))
				{
					f.close();
					throw new Exception(STRINGS[5]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			if (version == 1002)
			{
				this.dataType = DataType.Long;

				int count = f.readInt();

				for (int i = 0; i < count; i++)
				{
					Entry entry = new Entry(0);
					try
					{
						entry.key = f.readInt();
						entry.count = f.readInt();
						entry.filePosition = f.readLong();

						entries.put(new HashKey_Integer(entry.key), entry);
					}
					catch (Exception e)
					{
						throw e;
					}
				}

				f.close();
				return;
			}

			if (version == 1001)
			{
				int count = f.readInt();

				for (int i = 0; i < count; i++)
				{
					Entry entry = new Entry(0);
					try
					{
						entry.key = f.readInt();
						entry.count = f.readInt();
						entry.filePosition = f.readLong();

						entries.put(new HashKey_Integer(entry.key), entry);
					}
					catch (Exception e)
					{
						throw e;
					}
				}

				f.close();
				return;
			}

			if (version == 1000)
			{
				int count = f.readInt();

				for (int i = 0; i < count; i++)
				{
					Entry entry = new Entry(0);
					try
					{
						entry.key = f.readInt();
						entry.count = f.readInt();
						entry.filePosition = f.readInt();

						entries.put(new HashKey_Integer(entry.key), entry);
					}
					catch (Exception e)
					{
						throw e;
					}
				}

				f.close();
				return;
			}

			f.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public static String fileNameBuffer(String _tableName, String _columnName)
	{
		return _tableName + "" + STRINGS[10] + _columnName + STRINGS[7];
	}

	public static String fileNameEntry(String _tableName, String _columnName)
	{
		return _tableName + "" + STRINGS[3] + _columnName + STRINGS[1];
	}

	/**
	 * Appends the values stored for _key into storeValues starting at startIndex and returns the
	 * index just past them, or startIndex unchanged if the key is absent. Example: startIndex 10
	 * and a key with 3 values fills slots 10, 11 and 12 and returns 13.
	 */
	public int get(int _key, int startIndex, Column_Abstract storeValues) throws Exception
	{
		try
		{
			int nextIndex = startIndex;
			lookupKey.value = _key;

			if (!(entries.containsKey(lookupKey)))
			{
				return startIndex;
			}

			Entry entry = entries.get(lookupKey);

			if (dataType == DataType.Long)
			{
				// A Long record is the 4-byte key plus 8 bytes per value; for count 3 that is 4 +
				// 24 = 28 bytes read from the entry's offset.
				ByteBuffer bufferData = ByteBuffer_Shared.buffer(0, 4 + (8 * entry.count));

				RandomAccessFile f = new RandomAccessFile(bufferFileName, STRINGS[4]);
				f.seek(entry.filePosition);
				f.read(bufferData.array(), 0, 4 + (8 * entry.count));
				f.close();

				// The key stored at the head of the record must match the requested key, which
				// confirms the offset points at the right record before any value is copied.
				int readKey = bufferData.getInt();

				try
				{
					if (readKey != _key)
					{
						throw new Exception(STRINGS[2]);
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				int ii = nextIndex;
				for (int i = 0; i < entry.count; i++)
				{
					long value = bufferData.getLong();

					storeValues.putLong(ii, value);

					ii++;
				}
				nextIndex += entry.count;
			}
			else if (dataType == DataType.Int)
			{
				// Int records use 4 bytes per value, so count 3 reads 4 + 12 = 16 bytes.
				ByteBuffer bufferData = ByteBuffer_Shared.buffer(0, 4 + (4 * entry.count));

				RandomAccessFile f = new RandomAccessFile(bufferFileName, STRINGS[9]);
				f.seek(entry.filePosition);
				f.read(bufferData.array(), 0, 4 + (4 * entry.count));
				f.close();

				int readKey = bufferData.getInt();

				try
				{
					if (readKey != _key)
					{
						throw new Exception(STRINGS[0]);
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				int ii = nextIndex;
				for (int i = 0; i < entry.count; i++)
				{
					int value = bufferData.getInt();

					storeValues.putInt(ii, value);

					ii++;
				}
				nextIndex += entry.count;
			}

			return nextIndex;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Starts a build: deletes existing files and entries and records how many values the second
	 * pass must supply in total.
	 */
	public void prepare_FirstPass(long _expectedCount) throws Exception
	{
		try
		{
			clear();

			expectedCount = _expectedCount;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Counts one occurrence of _key, creating its entry with count 0 on first sight. Example: keys
	 * 5, 5, 7 leave entry 5 with count 2 and entry 7 with count 1.
	 */
	public void add_FirstPass(int _key) throws Exception
	{
		try
		{
			try
			{
				lookupKey.value = _key;
				if (!(entries.containsKey(lookupKey)))
				{
					entries.put(new HashKey_Integer(_key), new Entry(_key));
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			Entry entry = entries.get(lookupKey);
			entry.count++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Must run after the first pass is complete: each entry gets an array of exactly its counted
	 * size, and its fill position is reset to 0.
	 */
	public void prepare_SecondPass() throws Exception
	{
		try
		{
			for (Entry entry : entries.values())
			{
				try
				{
					entry.filled = 0;
					entry.values = new long[entry.count];
				}
				catch (Exception e)
				{
					throw e;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Stores the next value for _key in arrival order. A key never seen in the first pass has no
	 * entry, so the access throws and the exception is reported and rethrown.
	 */
	public void add_SecondPass(int _key, long _value) throws Exception
	{
		try
		{
			lookupKey.value = _key;
			Entry entry = entries.get(lookupKey);

			try
			{
				entry.values[entry.filled] = _value;
				entry.filled++;

				if (entry.filled > entry.count)
				{
					throw new Exception(STRINGS[6]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void finished_SecondPass() throws Exception
	{
		try
		{
			long count = 0;
			int maxCount = 0;

			for (Entry entry : entries.values())
			{
				try
				{
					// Every entry must be exactly full, meaning the second pass delivered as many
					// values per key as the first pass counted.
					if (entry.count != entry.filled)
					{
						throw new Exception(STRINGS[11]);
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				count += entry.count;
				maxCount = Math.max(maxCount, entry.count);
			}

			try
			{
				if (!(count == expectedCount))
				{
					throw new Exception(STRINGS[8]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			RandomAccessFile f = new RandomAccessFile(bufferFileName, STRINGS[9]);

			// One buffer sized for the largest entry is reused for every record; each record
			// writes only its own 4 + 8 × count bytes.
			ByteBuffer bufferData = ByteBuffer_Shared.buffer(0, 4 + (8 * maxCount));

			for (Entry entry : entries.values())
			{
				// Offsets come from the file pointer before each write, so records sit back to
				// back. Example: counts 3 then 1 give offsets 0 and 28, the second ending at 40.
				// Order follows the HashMap's iteration order.
				entry.filePosition = f.getFilePointer();

				bufferData.putInt(0, entry.key);

				for (int i = 0; i < entry.count; i++)
				{
					try
					{
						bufferData.putLong(4 + (i * 8), entry.values[i]);
					}
					catch (Exception e)
					{
						throw e;
					}
				}

				int writeSize = 4 + (8 * entry.count);
				f.write(bufferData.array(), 0, writeSize);

				// Releases the value array once its record is on disk; after the build only counts
				// and offsets stay in memory.
				entry.values = null;
			}

			f.close();
			f = new RandomAccessFile(entryFileName, STRINGS[9]);

			// Only the 1002 layout is written, with long offsets, and dataType becomes Long to
			// match the 8-byte values written to the buffer file.
			int version = 1002;

			f.writeInt(FILE_MAGIC);
			f.writeInt(version);

			if (version == 1000)
			{
				f.writeInt(entries.size());

				for (Entry entry : entries.values())
				{
					try
					{
						f.writeInt(entry.key);
						f.writeInt(entry.count);
						f.writeInt((int) entry.filePosition);
					}
					catch (Exception e)
					{
						throw e;
					}
				}

				this.dataType = DataType.Int;
			}

			if (version == 1001)
			{
				f.writeInt(entries.size());

				for (Entry entry : entries.values())
				{
					try
					{
						f.writeInt(entry.key);
						f.writeInt(entry.count);
						f.writeLong(entry.filePosition);
					}
					catch (Exception e)
					{
						throw e;
					}
				}

				this.dataType = DataType.Long;
			}

			if (version == 1002)
			{
				f.writeInt(entries.size());

				for (Entry entry : entries.values())
				{
					try
					{
						f.writeInt(entry.key);
						f.writeInt(entry.count);
						f.writeLong(entry.filePosition);
					}
					catch (Exception e)
					{
						throw e;
					}
				}

				this.dataType = DataType.Long;
			}

			f.close();

			System.gc();
			System.gc();
			System.gc();
			System.gc();

			// Set last, after the entry file is closed, so the index only reports valid once both
			// files are complete.
			built = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Per-key state: count comes from the first pass, filled and values are used only during the
	 * second pass, and filePosition is the record's byte offset in the buffer file.
	 */
	protected class Entry
	{
		public Entry(int _key)
		{
			key = _key;
		}

		public int key;
		public int count = 0;
		public int filled = 0;
		public long filePosition = 0;
		public long[] values;
	}

}
