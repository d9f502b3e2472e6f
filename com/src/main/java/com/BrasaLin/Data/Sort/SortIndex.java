package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SortIndex
{
	public boolean isLoaded()
	{
		return loaded;
	}

	public SortIndex(String sortPath)
	{
		basePath = "";
		segyPath = "";
		indexPath = "";
		dataPath = "";
		loaded = false;
		segy = new Segy();
		traceOffsets = new long[200];
		entryMap = new HashMap_Integers<>();
		entries = new ArrayList<>();
		try
		{
			// Set the paths
			basePath = sortPath;
			segyPath = basePath + labels[5];
			indexPath = basePath + labels[4];
			dataPath = basePath + labels[2];

			// Verify that the segy file exists
			if (!Tools_FileSystem.exists_file(segyPath))
			{
				return;
			}

			// Verify that the index file exists
			if (!Tools_FileSystem.exists_file(indexPath))
			{
				return;
			}

			// Verify that the data file exists
			if (!Tools_FileSystem.exists_file(dataPath))
			{
				return;
			}

			// Open the segy file
			segy.setFileName(segyPath);
			if (!segy.isFileOK())
				return;

			// Open the index file
			RandomAccessFile fp = new RandomAccessFile(indexPath, labels[6]);

			// Read in the magic
			int magic = fp.readInt();

			// Make sure the index file format is known
			if (magic == 1000)
			{
				// Read in the total number of sort index records located in the index file
				int count = fp.readInt();

				// Read in the actual sort index records
				int i;
				for (i = 0; i < count; i++)
					entries.add(new SortIndexEntry(fp));

				// Close the file
				fp.close();

				// Populate the map with entries
				for (SortIndexEntry entry : entries)
					entryMap.put(entry, entry.ensembleNumber, entry.traceNumber);

				// We are loaded
				loaded = true;
			}
			else
			{
				fp.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Populate the provided ensemble with the traces of an index entry and add a
	 * dictionary field holding the stored value of each trace.
	 * @param e The ensemble to populate
	 * @param ensembleNumber The ensemble number
	 * @param traceNumber The trace number of the index entry
	 */
	public void fillEnsemble(Ensemble e, int ensembleNumber, int traceNumber)
	{
		try
		{
			// Make sure the index entry exists
			if (!hasEntry(ensembleNumber, traceNumber))
				return;

			// Get the index information
			SortIndexEntry entry = entryMap.get(ensembleNumber, traceNumber);

			// Make sure the offset buffer is large enough
			if (traceOffsets.length < entry.count)
				traceOffsets = new long[entry.count + 100];

			// Save the offsets
			for (int i = 0; i < entry.count; i++)
				traceOffsets[i] = i + entry.sortKey;

			// Populate the ensemble
			segy.populateEnsemble(e, traceOffsets, entry.count, false, true);

			// Read the stored value of each trace
			ByteBuffer b = ByteBuffer_Shared.buffer(0, 1000 + 4 * entry.count);
			RandomAccessFile fp = new RandomAccessFile(dataPath, labels[3]);
			fp.seek(entry.sortKey * 4);
			fp.read(b.array(), 0, 4 * entry.count);
			fp.close();

			// Add a dictionary field for the values
			int fieldIndex = e.dictionary().addEntry(labels[0], labels[1], DataType.Int);

			// Apply values to the ensemble
			for (int traceIndex = 0; traceIndex < e.traceCount(); traceIndex++)
			{
				long value = b.getInt(traceIndex * 4);
				e.trace(traceIndex).header().putLong(fieldIndex, value);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public boolean hasEntry(int ensembleNumber, int traceNumber)
	{
		try
		{
			return entryMap.containsKey(ensembleNumber, traceNumber);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// Contents
	protected String basePath;
	protected String segyPath;
	protected String indexPath;
	protected String dataPath;
	protected boolean loaded;
	protected Segy segy;

	protected long[] traceOffsets;

	protected HashMap_Integers<SortIndexEntry> entryMap;
	protected ArrayList<SortIndexEntry> entries;

	static private final String[] labels;
	static
	{
		// Decode the label strings
		final int[] key = { 96, 52, 32, 81, 92, 91, 24 };
		final String[] data = { "", "" };
		final char[] firstSize = { 5, 8 };
		final int[] seed = { 46, 13 };
		String[] strings = new String[7];
		int n = 0;
		for (int part = 0; part < data.length; part++)
		{
			char size = firstSize[part];
			int pos = 0;
			if (data[part].isEmpty()) { java.util.Arrays.fill(strings, ""); } else
			while (true)
			{
				char[] chars = data[part].substring(pos, pos + size).toCharArray();
				for (int k = 0; k < chars.length; k++)
					chars[k] = (char) (chars[k] ^ (seed[part] ^ key[k % 7]));
				strings[n++] = new String(chars).intern();
				pos += size;
				if (pos >= data[part].length())
					break;
				size = data[part].charAt(pos);
				pos++;
			}
		}
		labels = strings;
	}
}
