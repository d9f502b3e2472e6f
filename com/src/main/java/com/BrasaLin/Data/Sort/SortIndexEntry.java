/*
 * Holds one sort index record keyed by ensemble and trace number, with a trace count, a sort key
 * and an offset. The stream constructor reads, and write emits, the same big-endian layout: magic
 * int, version int (1000), ensemble, trace, count and sortKey ints, then offset as a long, 32
 * bytes in all. Errors are reported to ExceptionMonitor and then rethrown.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class SortIndexEntry
{
	public int ensembleNumber;
	public int traceNumber;
	public int sortKey;
	public int count;
	public long offset;

	public SortIndexEntry(int ensembleNumber, int traceNumber)
	{
		count = 0;
		// -9999 marks sortKey and offset as unset until they are read or assigned.
		sortKey = -9999;
		offset = -9999L;
		this.ensembleNumber = ensembleNumber;
		this.traceNumber = traceNumber;
	}

	public SortIndexEntry(RandomAccessFile fp) throws Exception
	{
		count = 0;
		sortKey = -9999;
		offset = -9999L;
		try
		{
			// ensemble number
			// trace number
			// sort key
			// offset

			// Read in the magic number
			int magic = fp.readInt();
			// A wrong magic aborts the read before any fields are taken.
			if (magic != this.magic)
			{
				throw new Exception(labels[1]);
			}

			// Read in the version to determine precise structure
			int version = fp.readInt();
			if (version != 1000)
			{
				throw new Exception(labels[0]);
			}

			ensembleNumber = fp.readInt();
			traceNumber = fp.readInt();
			// The count is stored before sortKey, matching the order used in write.
			count = fp.readInt();
			sortKey = fp.readInt();
			offset = fp.readLong();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Rethrowing stops a caller that is reading records in a loop, since the file position
			// is no longer at a record boundary.
			throw e;
		}
	}

	public void write(RandomAccessFile fp) throws Exception
	{
		try
		{
			// ensemble number
			// trace number
			// sort key
			// offset

			// Write the magic
			fp.writeInt(magic);

			// Write the version
			int version = 1000;
			fp.writeInt(version);

			// Write the indexes
			if (version == 1000)
			{
				fp.writeInt(ensembleNumber);
				fp.writeInt(traceNumber);
				fp.writeInt(count);
				fp.writeInt(sortKey);
				fp.writeLong(offset);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected int magic = 54564565;

	static private final String[] labels;
	static
	{
		// Decode the label strings
		final int[] key = { 20, 39, 30, 114, 89, 95, 99 };
		String[] strings = new String[2];
		int n = 0;
		String data = "";
		char size = 11;
		int pos = 0;
		if (data.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true)
		{
			char[] chars = data.substring(pos, pos + size).toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (48 ^ key[k % 7]));
			strings[n++] = new String(chars).intern();
			pos += size;
			if (pos >= data.length())
				break;
			size = data.charAt(pos);
			pos++;
		}
		labels = strings;
	}
}
