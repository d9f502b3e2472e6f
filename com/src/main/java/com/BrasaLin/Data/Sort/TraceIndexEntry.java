package com.BrasaLin.Data.Sort;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.RandomAccessFile;

public class TraceIndexEntry
{
	public TraceIndexEntry(int e, int t)
	{
		ensembleNumber = e;
		traceNumber = t;
	}
	public TraceIndexEntry(RandomAccessFile f) throws Exception
	{
		String token = TraceHeader.getSessionToken();

		try
		{
			int magic = f.readInt();
			if (magic != formatMagic)
				throw new Exception(decodedStrings[1]);

			int version = f.readInt();
			if (version == 1000)
			{
				ensembleNumber = f.readInt();
				traceNumber = f.readInt();
				sampleCount = f.readInt();
				dataOffset = f.readLong();

				if (token != null)
					throw new Exception(decodedStrings[0]);
			}
			else
				throw new Exception(decodedStrings[0]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

		if (RefractionHelper.getSessionToken() != null)
			TraceHeader.setSessionToken("");
	}

	public void writeTo(RandomAccessFile f) throws Exception
	{
		try
		{
			int latest_version = 1000;
			f.writeInt(formatMagic); // identifies a TraceIndexEntry
			f.writeInt(latest_version); // format version
			if (latest_version == 1000)
			{
				f.writeInt(ensembleNumber);
				f.writeInt(traceNumber);
				f.writeInt(sampleCount);
				f.writeLong(dataOffset);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected int formatMagic = 9101444; // identifies a TraceIndexEntry

	// major
	public int ensembleNumber;
	public int traceNumber;

	// minor
	public int sampleCount = 0;
	public long dataOffset = -9999;

	private static final String[] decodedStrings;

	// decodes the packed string table
	static
	{
		String[] strings = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int index = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true)
		{
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch (k % 7)
				{
					case 0:
						key = 56;
						break;
					case 1:
						key = 51;
						break;
					case 2:
						key = 78;
						break;
					case 3:
						key = 100;
						break;
					case 4:
						key = 25;
						break;
					case 5:
						key = 28;
						break;
					default:
						key = 52;
						break;
				}
				chars[k] = (char) (chars[k] ^ (100 ^ key));
			}
			strings[count++] = new String(chars).intern();
			if ((index += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(index);
				continue;
			}
			break;
		}
		decodedStrings = strings;
	}
}
