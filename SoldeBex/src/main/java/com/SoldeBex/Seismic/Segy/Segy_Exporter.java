package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Writes ensembles into a SEG-Y file (revision 1, big-endian, IEEE float samples). prepareFile writes the
 * textual and binary file headers; each appendEnsemble adds the ensemble's traces, whose header values the
 * dictionary places in the 240-byte trace headers.
 *
 * The settings: the dictionary; the sample interval (milliseconds); c is the file name (else the dictionary's file name is), d the samples per
 * trace (else those of the first trace), f the factor applied to the samples.
 */
public class Segy_Exporter
{
	public Segy_Dictionary dictionary = null;
	/** Header dictionary file whose entries replace the dictionary's, when it exists */
	public String headerPath = "";
	public String c = "";
	public int d = 0;
	public float interval = 0f;
	public float f = 1f;
	/** Traces that one write to the file holds */
	public int blockSize = 500;

	protected boolean feet = false;
	protected String outputPath = null;
	protected Segy_Dictionary outputDictionary = null;
	protected int outputSamples = 0;
	protected float outputInterval = 0f;
	protected long tracesWritten = 0;
	protected boolean binaryHeaderComplete = false;

	/** Sets the measurement system of the binary header: feet, or metres */
	public void setUnits(boolean feet)
	{
		this.feet = feet;
	}

	protected static String firstText(String... texts)
	{
		for(String text : texts)
		{
			if(text != null && !text.isEmpty()) return text;
		}
		return "";
	}

	/**
	 * Resolves the settings and writes the file headers, replacing any file of the name
	 */
	public void prepareFile() throws Exception
	{
		// The dictionary from headerPath replaces this one only after the output name is fixed, so
		// the file name always comes from c or the settings' dictionary, never from the header
		// file.
		outputDictionary = dictionary;
		if(outputDictionary == null) outputDictionary = new Segy_Dictionary();
		// The file name c wins, and a null or empty c falls back to the dictionary's name;
		// firstText gives "" when neither is set, which the next line rejects.
		outputPath = firstText(c, outputDictionary.getFileName());
		if(outputPath.isEmpty()) throw new Exception("The SEG-Y export has no file name");
		// A headerPath that is empty, missing or a directory leaves the dictionary in use
		// unchanged, without any error.
		if(headerPath != null && !headerPath.isEmpty() && new File(headerPath).isFile())
		{
			Segy_Dictionary mapping = new Segy_Dictionary();
			mapping.setOpenFileName(headerPath);
			outputDictionary = mapping;
		}
		// Defaults go in only when the dictionary has no entries at all, so a dictionary with even
		// one entry writes just that entry.
		if(outputDictionary.entries.isEmpty()) outputDictionary.addDefaultEntries();
		outputSamples = d;
		outputInterval = interval;
		tracesWritten = 0;
		// If the sample count or the interval is still unset, the binary header written below
		// holds 0 there, and the first appendEnsemble rewrites it at byte 3200 from its first
		// trace.
		binaryHeaderComplete = outputSamples > 0 && outputInterval > 0f;

		try(RandomAccessFile file = new RandomAccessFile(outputPath, "rw"))
		{
			// Cuts an existing file to nothing; appendEnsemble adds traces at the file's end, so
			// old traces would otherwise stay in front of the new ones.
			file.setLength(0);
			file.write(textualHeader());
			file.write(binaryHeader());
		}
	}

	/** The 40 card images of the textual header, in EBCDIC */
	protected byte[] textualHeader()
	{
		StringBuilder text = new StringBuilder();
		String[] lines = {
			"SEG-Y FILE WRITTEN BY THE STATICS PROJECT",
			"SAMPLE FORMAT: 4-BYTE IEEE FLOATING POINT",
			"MEASUREMENT SYSTEM: " + (feet ? "FEET" : "METRES"),
		};
		// 40 cards of 80 characters make the 3200-byte textual header, so the binary header starts
		// at byte 3200, where appendEnsemble seeks to rewrite it.
		for(int card = 1; card <= 40; card++)
		{
			// "C%2d" gives "C 1" up to "C40"; cards past the three lines above stay blank except
			// cards 39 and 40.
			String line = String.format("C%2d %s", card, card <= lines.length ? lines[card - 1] : (card == 39 ? "SEG Y REV1" : card == 40 ? "END TEXTUAL HEADER" : ""));
			// Pads each card with spaces to 80 characters and cuts a longer one at 80.
			text.append(String.format("%-80.80s", line));
		}
		// Cp037 is an EBCDIC code page; if the runtime lacks it, the cards are written in ASCII,
		// still one byte per character and 3200 bytes long.
		Charset ebcdic = Charset.isSupported("Cp037") ? Charset.forName("Cp037") : Charset.forName("US-ASCII");
		return text.toString().getBytes(ebcdic);
	}

	protected byte[] binaryHeader()
	{
		// Offsets count from file byte 3201: offset 16 is bytes 3217-3218 and offset 54 is bytes
		// 3255-3256.
		ByteBuffer header = ByteBuffer.allocate(400).order(ByteOrder.BIG_ENDIAN);
		header.putShort(12, (short) 1);
		// Milliseconds to microseconds, e.g. 2 ms gives 2000 and 0.5 ms gives 500.
		header.putShort(16, (short) Math.round(outputInterval * 1000f));
		header.putShort(18, (short) Math.round(outputInterval * 1000f));
		header.putShort(20, (short) outputSamples);
		header.putShort(22, (short) outputSamples);
		// Format code 5 is 4-byte IEEE float, matching the putFloat of the samples.
		header.putShort(24, (short) 5);
		header.putShort(54, (short) (feet ? 2 : 1));
		// Revision 1.0 is stored as 0x0100, major number in the high byte.
		header.putShort(300, (short) 0x0100);
		// Fixed length flag 1: every trace record has outputSamples samples.
		header.putShort(302, (short) 1);
		return header.array();
	}

	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, true);
	}

	/**
	 * Appends the ensemble's traces to the file
	 * @param skipKilledTraces Whether killed and dead traces are left out
	 */
	public void appendEnsemble(Ensemble ensemble, boolean skipKilledTraces) throws Exception
	{
		// Prepares the file on the first call if prepareFile was not called.
		if(outputPath == null) prepareFile();
		// An empty or null ensemble writes nothing, yet the file is still created.
		if(ensemble == null || ensemble.traceCount() < 1) return;
		try(RandomAccessFile file = new RandomAccessFile(outputPath, "rw"))
		{
			// The first non-empty ensemble fixes the sample count and interval from its trace 0,
			// even if that trace is killed; later ensembles use the same record length.
			if(!binaryHeaderComplete)
			{
				// take what the settings left open from the first trace
				FloatArrayWrapper data = ensemble.trace(0).data();
				if(outputSamples <= 0) outputSamples = data.length();
				if(outputInterval <= 0f) outputInterval = data.getSampleInterval();
				file.seek(3200);
				file.write(binaryHeader());
				binaryHeaderComplete = true;
			}
			// E.g. 1000 samples give 240 + 4000 = 4240 bytes per record, and 500 records a buffer
			// of 2,120,000 bytes.
			int recordBytes = 240 + 4 * outputSamples;
			// A blockSize below 1 counts as 1.
			int block = Math.max(1, blockSize);
			ByteBuffer buffer = ByteBuffer.allocate(block * recordBytes).order(ByteOrder.BIG_ENDIAN);
			float[] samples = new float[0];
			// Traces always go at the end; the header rewrite above leaves the file pointer at
			// 3600, so the seek is needed.
			file.seek(file.length());
			int inBuffer = 0;
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Skipped traces do not advance tracesWritten, so trace numbers stay without gaps.
				if(skipKilledTraces && (trace.killed || trace.dead)) continue;
				int position = inBuffer * recordBytes;
				// The buffer is reused, so each record is zeroed: fields the dictionary does not
				// write and samples past a short trace stay 0.
				java.util.Arrays.fill(buffer.array(), position, position + recordBytes, (byte) 0);
				FloatArrayWrapper data = trace.data();
				writeStandardFields(buffer, position, trace, data);
				// Runs after the standard fields, so a dictionary entry at the same bytes
				// overwrites them.
				outputDictionary.writeTraceHeader(ensemble.dictionary(), trace.header(), buffer, position);
				// Reallocated only when the trace length changes.
				if(samples.length != data.length()) samples = new float[data.length()];
				data.copyToArray(samples);
				// Traces longer than outputSamples are cut off; shorter ones keep the zero fill.
				for(int k = 0; k < outputSamples && k < samples.length; k++)
				{
					buffer.putFloat(position + 240 + 4 * k, samples[k] * f);
				}
				inBuffer++;
				if(inBuffer == block)
				{
					file.write(buffer.array(), 0, inBuffer * recordBytes);
					inBuffer = 0;
				}
			}
			if(inBuffer > 0) file.write(buffer.array(), 0, inBuffer * recordBytes);
		}
	}

	/**
	 * Trace numbering, identification code, sampling and delay; and scalars of -100 for coordinates and
	 * elevations, so that the dictionary writes them to the centimetre
	 */
	protected void writeStandardFields(ByteBuffer buffer, int position, EnsembleTrace trace, FloatArrayWrapper data)
	{
		tracesWritten++;
		// Bytes 1-4 and 5-8 both get the running count since prepareFile, continuing across
		// ensembles.
		buffer.putInt(position, (int) tracesWritten);
		buffer.putInt(position + 4, (int) tracesWritten);
		// Code 2 marks a killed or dead trace, and only happens when such traces are not skipped.
		buffer.putShort(position + 28, (short) (trace.killed || trace.dead ? 2 : 1));
		// Bytes 69-70 and 71-72; a scalar of -100 divides the stored integers by 100.
		buffer.putShort(position + 68, (short) -100);
		buffer.putShort(position + 70, (short) -100);
		// Bytes 109-110, rounded to a whole number.
		buffer.putShort(position + 108, (short) Math.round(data.getFirstSampleCoord_WithShifts()));
		buffer.putShort(position + 114, (short) outputSamples);
		buffer.putShort(position + 116, (short) Math.round(outputInterval * 1000f));
	}
}
