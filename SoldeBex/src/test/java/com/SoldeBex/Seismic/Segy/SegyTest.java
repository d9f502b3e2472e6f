/*
 * Checks the SEG-Y reader, writer and header dictionary. A written ensemble reads back with its
 * headers, scaled coordinates, samples and timing, and a hand-built IBM-format file is decoded
 * with its scalars applied. Short and missing files are refused, dictionaries save, load and
 * validate, and filtered, format-3 and windowed compressed copies are made from a written file.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

class SegyTest
{
	@TempDir
	Path folder;

	/** An ensemble of three traces with record, channel, positions and a ramp of samples */
	static Ensemble shotEnsemble()
	{
		// Each trace has record 1 + t, channel 10 + t, a shared source X and a group X 25.5
		// further per trace, so coordinates with centimetres exercise the coordinate scalar;
		// samples are 0.25k − t, at 2 ms from −4 ms.
		Ensemble ensemble = new Ensemble();
		int record = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.FIELD_RECORD, DataType.Int);
		int channel = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.TRACE_NUMBER, DataType.Int);
		int sourceX = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.SOURCE_X, DataType.Double);
		int groupX = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.GROUP_X, DataType.Double);
		try
		{
			for(int t = 0; t < 3; t++)
			{
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(record, 1 + t);
				trace.header().putInt(channel, 10 + t);
				trace.header().putDouble(sourceX, 654321.37);
				trace.header().putDouble(groupX, 654321.37 + 25.5 * t);
				float[] samples = new float[50];
				for(int k = 0; k < samples.length; k++) samples[k] = 0.25f * k - t;
				trace.data().insertArray(samples, samples.length);
				trace.data().setSampleInterval(2f);
				trace.data().setFirstSampleCoord(-4f);
			}
		}
		catch(Exception e)
		{
			// Any exception while building the ensemble fails the calling test.
			fail(e);
		}
		return ensemble;
	}

	@Test
	void writtenFileReadsBackWithHeadersAndSamples() throws Exception
	{
		String path = folder.resolve("line.sgy").toString();
		Ensemble source = shotEnsemble();
		source.trace(2).killed = true;

		Segy_Exporter exporter = new Segy_Exporter();
		exporter.c = path;
		exporter.dictionary = new Segy_Dictionary();
		exporter.prepareFile();
		exporter.appendEnsemble(source);
		// The file holds records 1 and 2 from the first call (the killed trace left out) and 1, 2
		// and 3 from the second, five traces in all.
		exporter.appendEnsemble(source, false);

		Segy segy = new Segy();
		segy.setFileName(path);
		assertTrue(segy.isFileOK());
		assertEquals(5, segy.traceCount(), "the killed trace is left out of the first ensemble only");
		assertEquals(50, segy.samplesPerTrace());
		assertEquals(2f, segy.sampleInterval());
		// In SEG-Y, sample format 5 is a 4-byte IEEE float, so each trace takes its 240-byte
		// header plus 4·50 bytes.
		assertEquals(5, segy.binaryHeader().sampleFormat);
		assertEquals(240 + 4 * 50, segy.bytesPerTrace());

		Ensemble read = new Ensemble();
		// File traces 1 and 4 are record 2 (channel 11) and record 3, the killed trace that only
		// the second call wrote.
		segy.populateEnsemble(read, new long[] { 1, 4 }, 2, true, false);
		assertEquals(2, read.traceCount());
		int record = read.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.FIELD_RECORD);
		int channel = read.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.TRACE_NUMBER);
		int groupX = read.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.GROUP_X);
		EnsembleTrace second = read.trace(0);
		assertEquals(2, second.header().getInt(record));
		assertEquals(11, second.header().getInt(channel));
		assertEquals(654321.37 + 25.5, second.header().getDouble(groupX), 0.005, "coordinates keep their centimetres through the scalar");
		float[] samples = new float[50];
		second.data().copyToArray(samples);
		// Trace 1's samples are 0.25k − 1, so sample 7 is 0.75.
		assertEquals(0.25f * 7 - 1, samples[7]);
		assertEquals(2f, second.data().getSampleInterval());
		assertEquals(-4f, second.data().getFirstSampleCoord_WithShifts(), "the first sample lies at the delay recording time");
		assertEquals(3, read.trace(1).header().getInt(record), "the killed trace is written with the second ensemble");

		read.clearTraces(false);
		// Starting at trace 3 and asking for ten stops at the file's last trace, trace 4; with
		// these flags no samples are loaded.
		segy.populateEnsemble(read, 3, 10, false, true);
		assertEquals(2, read.traceCount(), "a range is cut at the end of the file");
		assertFalse(read.trace(0).hasData());
	}

	@Test
	void ibmFileReadsWithScalarsApplied() throws Exception
	{
		ByteBuffer file = ByteBuffer.allocate(3600 + 240 + 4 * 4);
		// Binary header fields at their SEG-Y offsets: sample interval 4000 µs, 4 samples per
		// trace and format code 1, IBM float.
		file.putShort(3216, (short) 4000);
		file.putShort(3220, (short) 4);
		file.putShort(3224, (short) 1);
		// The trace header starts at 3600: record number at byte 8, coordinate scalar −10 at 70
		// for source X 12345 at 72, and elevation scalar 100 at 68 for receiver elevation 3 at 40.
		file.putInt(3600 + 8, 77);
		file.putShort(3600 + 70, (short) -10);
		file.putInt(3600 + 72, 12345);
		file.putShort(3600 + 68, (short) 100);
		file.putInt(3600 + 40, 3);
		int[] ibm = { 0x42640000, 0xC276A000, 0, 0x41100000 };
		// The four IBM-coded samples follow the 240-byte trace header, at 3600 + 240 = 3840.
		for(int k = 0; k < 4; k++) file.putInt(3840 + 4 * k, ibm[k]);
		Path path = folder.resolve("ibm.sgy");
		Files.write(path, file.array());

		Segy segy = new Segy();
		segy.setFileName(path.toString());
		assertTrue(segy.isFileOK());
		assertEquals(1, segy.traceCount());
		assertEquals(4f, segy.sampleInterval());
		Ensemble ensemble = new Ensemble();
		segy.populateEnsemble(ensemble, 0, 1, true, false);
		EnsembleTrace trace = ensemble.trace(0);
		assertEquals(77, trace.header().getInt(ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.FIELD_RECORD)));
		// 12345 / 10 = 1234.5 and 3 · 100 = 300.
		assertEquals(1234.5, trace.header().getDouble(ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.SOURCE_X)), 1e-9,
				"a negative coordinate scalar divides");
		assertEquals(300.0, trace.header().getDouble(ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.RECEIVER_GROUP_ELEVATION)),
				1e-9, "a positive elevation scalar multiplies");
		float[] samples = new float[4];
		trace.data().copyToArray(samples);
		assertArrayEquals(new float[] { 100f, -118.625f, 0f, 1f }, samples);
	}

	@Test
	void notSegyFilesAreRefused() throws Exception
	{
		Path path = folder.resolve("short.sgy");
		// A thousand bytes is shorter than the 3600-byte file header, so the file is refused; a
		// missing file is refused too and then reports no traces.
		Files.write(path, new byte[1000]);
		Segy segy = new Segy();
		segy.setFileName(path.toString());
		assertFalse(segy.isFileOK());
		segy.setFileName(folder.resolve("missing.sgy").toString());
		assertFalse(segy.isFileOK());
		assertEquals(0, segy.traceCount());
	}

	@Test
	void dictionarySavesLoadsAndChecksItsEntries()
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		// An empty dictionary fails validation and leaves an error message; the default entries
		// make it valid for both pre-stack and post-stack.
		assertFalse(dictionary.isValidPreStack());
		assertFalse(dictionary.errorMessage.isEmpty());
		dictionary.addDefaultEntries();
		assertTrue(dictionary.isValidPreStack());
		assertTrue(dictionary.isValidPostStack(true));
		// A custom entry at byte 196 with a Divide modification by 10 and changed double fields
		// checks that each field comes back from the saved file.
		Segy_Dictionary.Entry custom = dictionary.addEntry("Shot", "Depth", DataType.Short, DataType.Double, 196, Segy_Dictionary.Modification.Divide, 10);
		custom.doubleFlag = false;
		custom.doubleValue = 2.5;

		String path = folder.resolve("headers" + Segy_Dictionary.FILE_EXTENSION).toString();
		// No other call saves the dictionary before it is loaded from this path below.
		dictionary.setFileName(path);
		assertTrue(dictionary.isFileNameValid());

		Segy_Dictionary loaded = new Segy_Dictionary();
		loaded.setOpenFileName(path);
		assertEquals(dictionary.columns(Segy_Dictionary.TABLE_NAME), loaded.columns(Segy_Dictionary.TABLE_NAME));
		// Lookup ignores case in both the table and the column name.
		Segy_Dictionary.Entry entry = loaded.getEntry("shot", "DEPTH");
		assertEquals(196, entry.offset);
		assertEquals(DataType.Short, entry.dataType);
		assertEquals(Segy_Dictionary.Modification.Divide, entry.modification);
		assertEquals(10, entry.number);
		assertFalse(entry.doubleFlag);
		assertEquals(2.5, entry.doubleValue);
		loaded.removeEntry("Shot", "Depth");
		assertFalse(loaded.hasEntry("Shot", "Depth"));

		Segy_Dictionary seismic2D = new Segy_Dictionary();
		seismic2D.addDefaultEntries_SEI2D();
		assertTrue(seismic2D.isValidPreStack());
		assertFalse(new File(folder.resolve("none.segydict").toString()).exists());
	}

	@Test
	void filteredAndCompressedCopies() throws Exception
	{
		String path = folder.resolve("source.sgy").toString();
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.c = path;
		exporter.prepareFile();
		exporter.appendEnsemble(shotEnsemble());
		Segy segy = new Segy();
		segy.setFileName(path);

		String filtered = folder.resolve("filtered.sgy").toString();
		// Byte 8 is the trace-header offset of the record number, as the IBM test writes it;
		// records 2 to 3 are kept.
		segy.outputHeaderFilteredVersion(filtered, 8, 2, 3);
		Segy copy = new Segy();
		copy.setFileName(filtered);
		assertEquals(2, copy.traceCount(), "records 2 and 3 are kept");

		String compressed = folder.resolve("compressed.sgy").toString();
		// The copy uses format 3, 2-byte integers in SEG-Y; the tolerance 11.25/512 is trace 1's
		// largest sample, 0.25·49 − 1, over 512.
		segy.outputCompressedVersion(compressed, 1000);
		Segy small = new Segy();
		small.setFileName(compressed);
		assertEquals(3, small.binaryHeader().sampleFormat);
		assertEquals(3, small.traceCount());
		Ensemble ensemble = new Ensemble();
		small.populateEnsemble(ensemble, 0, 3, true, false);
		float[] samples = new float[50];
		ensemble.trace(1).data().copyToArray(samples);
		for(int k = 0; k < samples.length; k++) assertEquals(0.25f * k - 1, samples[k], 11.25f / 512);

		String windowed = folder.resolve("windowed.csf").toString();
		segy.outputWindowedCompression(windowed, 100);
		com.SoldeBex.Seismic.CompressedSeismicFile compressedFile = new com.SoldeBex.Seismic.CompressedSeismicFile();
		compressedFile.setFileName(windowed);
		assertEquals(50, compressedFile.samplesPerTrace());
		assertEquals(2f, compressedFile.sampleInterval());
		// 20 + 3·(4 + 5·14) = 242 bytes: 50 samples make five windows of ten, at one byte per
		// sample.
		assertEquals(20 + 3 * (4 + 5 * (4 + 10)), new File(windowed).length(), "header, then per trace 5 windows of a scale and 10 bytes");
	}
}
