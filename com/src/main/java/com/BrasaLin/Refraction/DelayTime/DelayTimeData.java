/*
 * Holds a delay-time dataset: time bounds and step, two integer-keyed maps of DelayRecord, a small
 * float buffer, named groups of records and an Ensemble. Each DelayRecord is stored as a binary
 * block framed by the magic number and a version number. readFrom accepts versions 1000 to 1002
 * and writeTo always emits 1002. Records take their sample count from the enclosing valueCount, so
 * that field must be set before any record is read.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DelayTimeData
{
	/**
	 * Written at the start of every record block and compared on read to reject data that is not a
	 * record.
	 */
	protected int magic = 2770071;
	protected double timeStep;
	protected double startTime;
	protected double endTime;
	/**
	 * Sets how many floats readFrom reads and allocates for each record.
	 */
	protected int valueCount;
	protected int extra;
	protected HashMap_Integers<DelayRecord> recordsById = new HashMap_Integers();
	protected HashMap_Integers<DelayRecord> recordsByIndex = new HashMap_Integers();
	protected float[] buffer = new float[10];
	protected ArrayList<RecordGroup> groups = new ArrayList();
	protected Ensemble ensemble = new Ensemble();

	protected class DelayRecord
	{
		public int recordId;
		public int sampleCount;
		public float[] samples;
		public float missingValue = -9999f;
		public double factor = 1.0;
		public double delay;

		public DelayRecord()
		{
		}

		/**
		 * Reads recordId, sampleCount and delay, then factor for versions 1001 and up, then
		 * valueCount floats. Version 1000 keeps factor's current value, which starts at 1.0. For
		 * example, version 1002 with valueCount 3 consumes 4+4+4+4+8+8+12 = 44 bytes. Any failure
		 * is logged and rethrown.
		 */
		public void readFrom(RandomAccessFile stream) throws Exception {
			var defaults = DelayTimeModel2.getDefaults();

			try {
				int fileMagic = stream.readInt();
				if (fileMagic != magic)
					throw new Exception(messages[1]);
				int version = stream.readInt();
				if (version == 1000) {
					recordId = stream.readInt();
					sampleCount = stream.readInt();
					delay = stream.readDouble();
					samples = new float[valueCount];
					for (int i = 0; i < valueCount; i++) {
						samples[i] = stream.readFloat();
					}
				}
				else if (version == 1001) {
					recordId = stream.readInt();
					sampleCount = stream.readInt();
					delay = stream.readDouble();
					factor = stream.readDouble();
					samples = new float[valueCount];
					for (int i = 0; i < valueCount; i++) {
						samples[i] = stream.readFloat();
					}
				}
				else if (version == 1002) {
					recordId = stream.readInt();
					sampleCount = stream.readInt();
					delay = stream.readDouble();
					factor = stream.readDouble();
					var bytes = ByteBuffer_Shared.buffer(0, 4 * valueCount);
					// Pulls all sample bytes in one call into the shared buffer, then float i is
					// read from byte offset 4*i.
					stream.read(bytes.array(), 0, 4 * valueCount);
					samples = new float[valueCount];
					for (int i = 0; i < valueCount; i++) {
						samples[i] = bytes.getFloat(4 * i);
					}
				}
				else {
					throw new Exception(messages[0]);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				throw e;
			}
		}

		/**
		 * Because version is fixed at 1002, only the last branch runs. It writes samples.length
		 * floats rather than valueCount, so a record reads back intact only when the two are
		 * equal. Failures are logged but not rethrown, so the caller is not told.
		 */
		public void writeTo(RandomAccessFile stream) {
			var defaults = DelayTimeModel2.getDefaults();

			try {
				stream.writeInt(magic);
				var version = 1002;
				stream.writeInt(version);

				if (version == 1000) {
					stream.writeInt(recordId);
					stream.writeInt(sampleCount);
					stream.writeDouble(delay);
					for (int i = 0; i < samples.length; i++) {
						stream.writeFloat(samples[i]);
					}
				}
				if (version == 1001) {
					stream.writeInt(recordId);
					stream.writeInt(sampleCount);
					stream.writeDouble(delay);
					stream.writeDouble(factor);
					for (int i = 0; i < samples.length; i++) {
						stream.writeFloat(samples[i]);
					}
				}
				if (version == 1002) {
					stream.writeInt(recordId);
					stream.writeInt(sampleCount);
					stream.writeDouble(delay);
					stream.writeDouble(factor);
					// Packs every float at offset 4*index so the whole sample block goes out in
					// one write.
					var bytes = ByteBuffer_Shared.buffer(0, 4 * samples.length);
					for (int index = 0; index < samples.length; index++) {
						bytes.putFloat(4 * index, samples[index]);
					}
					stream.write(bytes.array(), 0, 4 * samples.length);
				}
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Slot 1 is the bad-magic message and slot 0 the unsupported-version message.
		 */
		private static final String[] messages = new String[2];
		// decodes the message strings, each segment prefixed by the length of the next one
		static {
			String obfuscatedString = "";
			int obfuscatedLength = obfuscatedString.length();
			int index = -1;
			int i = 0;
			char segmentLength = '\u0014';
			if (obfuscatedString.isEmpty()) { java.util.Arrays.fill(messages, ""); } else
			while (true) {
				index++;
				char[] array = obfuscatedString.substring(index, index + segmentLength).toCharArray();
				for (int x = 0; x < array.length; x++)
					array[x] = (char) (array[x] ^ (86 ^ (x % 7 != 0 ? x % 7 != 1 ? x % 7 != 2 ? x % 7 != 3 ? x % 7 != 4 ? x % 7 != 5 ? 118 : 32 : 111 : 70 : 55 : 116 : 16)));
				messages[i++] = new String(array).intern();
				if ((index += segmentLength) < obfuscatedLength) {
					segmentLength = obfuscatedString.charAt(index);
					continue;
				}
				break;
			}
		}
	}

	/**
	 * A named list of records; the name defaults to empty rather than null.
	 */
	protected class RecordGroup
	{
		public String name = "";
		public ArrayList<DelayRecord> records = new ArrayList();
	}
}
