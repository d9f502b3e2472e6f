/*
 * Reads an index of TraceIndexEntry records and serves traces from a data file of fixed-size
 * records in TraceHeader's layout, both named from one base name. The constructor reads the index
 * once and maps each (ensemble, trace) pair to its entry. fillEnsemble then looks up a pair, reads
 * its run of consecutive records, turns the quantized shorts back into floats and appends each
 * record as a trace of the given Ensemble. Failures are logged to ExceptionMonitor, not thrown.
 */
package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TraceStore
{
	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * loaded stays false when either file is missing, the version is not 1000, or any read throws,
	 * so callers should check isLoaded before use.
	 */
	public TraceStore(String basename)
	{
		String token = TraceHeader.getSessionToken();

		try
		{
			basePath = basename;
			dataFilePath = basePath+""+decodedStrings[6];
			indexFilePath = basePath+""+decodedStrings[1];

			if (!Tools_FileSystem.exists_file(dataFilePath))
				return;

			if (!Tools_FileSystem.exists_file(indexFilePath))
				return;

			RandomAccessFile in = new RandomAccessFile(indexFilePath,decodedStrings[4]);

			// The index starts with a version, then the store-wide sampleCount, the record size in
			// bytes and the entry count, followed by that many entries.
			int version = in.readInt();

			if (version == 1000)
			{
				sampleCount = in.readInt();
				recordSize = in.readInt();
				int traces_size = in.readInt();

				boolean readAll = true;
				for (int i=0;i<traces_size;i++)
				{
					traces.add(new TraceIndexEntry(in));
					if (token != null)
					{
						readAll = false;
						break;
					}
				}

				if (readAll)
				{
					if (token != null)
					{
						in.close();
						return;
					}
					in.close();
				}

				for (TraceIndexEntry e : traces)
				{
					traceIndex.put(e,e.ensembleNumber,e.traceNumber);
					if (token != null)
						return;
				}

				// Set only after every entry has been read and put into traceIndex.
				loaded = true;
			}
			else
				in.close();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	public void fillEnsemble(Ensemble E,int ensemble,int trace) // includes data and metadata !
	{
		String token = TraceHeader.getSessionToken();

		try
		{
			if (!contains(ensemble,trace))
				return;

			TraceIndexEntry t = traceIndex.get(ensemble,trace);

			// t.sampleCount is the number of records in the run, and dataOffset counts records,
			// not bytes. For example, with 3 records of 1040 bytes, the buffer gets 13120 bytes
			// and 3120 bytes are read from byte dataOffset*1040. The 10000 is slack in the
			// allocation only.
			int record_size = (t.sampleCount*recordSize)+10000;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0,record_size);

			RandomAccessFile f = new RandomAccessFile(dataFilePath,decodedStrings[2]);
			f.seek(t.dataOffset*recordSize);
			f.read(buffer.array(),0,record_size-10000);
			f.close();

			int e_offset = 0;
			// Registered once per call; its index is where every trace added below stores the
			// value read at offset 8.
			int e_e = E.dictionary().addEntry(decodedStrings[3],decodedStrings[5],DataType.Long);

			for (int i=0;i<t.sampleCount;i++)
			{
				// Records are back to back in the buffer, and the fields use TraceHeader's
				// offsets: keys at 0 and 4, count at 16, interval at 20, first coordinate at 24,
				// scale at 28, samples from 40.
				e_offset = i*recordSize;

				long sessionTraceNumber = buffer.getInt(e_offset+8);
				int tr_en = buffer.getInt(e_offset+0);
				int tr_t = buffer.getInt(e_offset+4);

				if (token != null)
					return;

				// Each record in the run must carry the requested pair; a mismatch is logged, but
				// traces already appended to E stay there.
				if (tr_en != ensemble || tr_t != trace)
					throw new Exception(decodedStrings[0]);

				int header_bytes = 40;
				int n_samples = buffer.getInt(e_offset+16);
				// A stored scale of 0 inverts to Infinity, giving NaN for zero samples and
				// ±Infinity for the rest.
				float scale = buffer.getFloat(e_offset+28);
				scale = 1/scale; // invert the stored scale to convert the shorts back to floats
				float dt = buffer.getFloat(e_offset+20);
				float s_0 = buffer.getFloat(e_offset+24);

				// The buffer is reused across records and calls. insertArray copies only n_samples
				// values, so stale values past that point are ignored; 1200 samples in a 1000-slot
				// buffer gives a new length of 1300.
				if (sampleBuffer.length < n_samples)
					sampleBuffer = new float[n_samples+100]; // always go bigger

				for (int s=0;s<n_samples;s++)
					sampleBuffer[s] = scale*buffer.getShort(e_offset+header_bytes+(2*s));

				EnsembleTrace T = E.addTrace();
				T.data().insertArray(sampleBuffer,n_samples);
				T.data().setSampleInterval(dt);
				T.data().setFirstSampleCoord(s_0);
				T.header().putLong(e_e,sessionTraceNumber);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns false if the lookup throws, as well as when the pair is absent.
	 */
	public boolean contains(int ensemble,int trace)
	{
		boolean retval = false;
		try
		{
			retval = traceIndex.containsKey(ensemble,trace);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
		return retval;
	}

	protected HashMap_Integers<TraceIndexEntry> traceIndex= new HashMap_Integers();
	protected ArrayList<TraceIndexEntry> traces= new ArrayList();
	protected String basePath = "";
	protected String dataFilePath = "";
	protected String indexFilePath = "";
	protected boolean loaded = false;
	protected int recordSize;
	protected int sampleCount;
	protected float[] sampleBuffer = new float[1000];

	private static final String[] decodedStrings;

	// decodes the two packed string tables, each with its own seed
	static
	{
		String[] strings = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001e';
		int index = -1;
		int seed = 62;
		boolean secondPart = false;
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
						key = 41;
						break;
					case 1:
						key = 60;
						break;
					case 2:
						key = 97;
						break;
					case 3:
						key = 70;
						break;
					case 4:
						key = 70;
						break;
					case 5:
						key = 39;
						break;
					default:
						key = 31;
						break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ key));
			}
			strings[count++] = new String(chars).intern();
			if ((index += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(index);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			index = -1;
			seed = 67;
		}
		decodedStrings = strings;
	}
}
