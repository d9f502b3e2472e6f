package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.files.RefractionFileEntry;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

/**
* Writes the rows of each trace group to a text file whose name is derived from the group's file entry.
*/
public class TraceLogWriter extends TraceTableAnalyzer {

	public int columnIndex = -9999;

	public float fillValue = -9999;

	public boolean headerWritten = false;

	protected int lastTraceId = -9999;
	protected BufferedWriter writer;
	protected String traceRowFormat;
	protected String valueRowFormat;
	protected String emptyRow;
	protected String unusedText;
	protected RefractionFileEntry traceInfo;
	protected boolean fileOpened = false;
	protected int traceColumnIndex;
	protected int valueColumnIndex;
	protected int lastTraceValue = -999;
	protected int lastValueColumn = -999;

	private static final String[] texts;

	static {
		String[] decoded = new String[17];
		int count = 0;
		count = decodeAll("", '(', 117, decoded, count);
		decodeAll("", '\u0007', 76, decoded, count);
		texts = decoded;
	}

	// Splits a packed source into length-prefixed parts and decodes each part with the given key.
	private static int decodeAll(String source, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		if (source.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
		while (true) {
			target[count++] = decode(source.substring(pos, pos + length), key);
			pos += length;
			if (pos >= source.length()) {
				return count;
			}
			length = source.charAt(pos);
			pos++;
		}
	}

	private static String decode(String text, int key) {
		char[] chars = text.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 99;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 114;
					break;
			}
			chars[k] = (char)(chars[k] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	* Constructor
	* @throws Exception To pass through any thrown exception
	*/
	public TraceLogWriter() throws Exception {
		this.traceRowFormat = texts[9];
		this.valueRowFormat = texts[15];
		this.emptyRow = texts[6];
		this.traceInfo = null;
	}

	@Override
	public void finish() throws Exception {
		try {
			if (writer != null) {
				writer.close();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void processRow() throws Exception {
		try {
			if (!this.fileOpened) {
				this.fileOpened = true;
				this.traceColumnIndex = this.shotTable.column_indexOfColumn(texts[12]);
				this.valueColumnIndex = this.shotTable.column_indexOfColumn(texts[14]);
			}

			if (this.shotId < 0) {
				return;
			}

			if (this.lastTraceId != this.shotId) {
				if (this.writer != null) {
					this.writer.close();
				}

				this.openTraceFile();
			}

			if (this.writer == null) {
				return;
			}

			int traceValue = this.shotTable.getInt(this.shotRow, this.traceColumnIndex);
			int valueIndex = this.shotTable.getInt(this.shotRow, this.valueColumnIndex);
			if (traceValue != this.lastTraceValue || valueIndex != this.lastValueColumn) {
				this.lastTraceValue = traceValue;
				this.lastValueColumn = valueIndex;
				this.writer.write(String.format(this.traceRowFormat, this.lastTraceValue, this.lastValueColumn));
				this.writer.newLine();
			}

			if (this.amplitude > 0) {
				this.writer.write(String.format(this.valueRowFormat, (int)(0.5f + this.amplitude)));
				this.writer.newLine();
			}
			else {
				this.writer.write(emptyRow);
				this.writer.newLine();
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	* Opens the output file for the current trace id and writes its header lines.
	*/
	protected void openTraceFile() {
		try {
			this.lastTraceValue = -999;
			this.lastValueColumn = -999;
			this.writer = null;
			this.lastTraceId = this.shotId;
			this.traceInfo = this.session.getFileEntry(this.lastTraceId);
			if (this.traceInfo == null) {
				return;
			}

			Date now = new Date();
			String nowText = now.toString();
			String fname = this.traceInfo.filePath + texts[4];
			this.writer = new BufferedWriter(new FileWriter(fname));
			this.writer.write(texts[0]);
			this.writer.newLine();

			this.writer.write(texts[8]);
			this.writer.newLine();

			this.writer.write(texts[16] + nowText);
			this.writer.newLine();

			this.writer.write("");
			this.writer.newLine();

			this.writer.write(texts[11]);
			this.writer.newLine();

			this.writer.write(texts[7]);
			this.writer.newLine();

			this.writer.write("");
			this.writer.newLine();

			this.writer.write("");
			this.writer.newLine();

			this.writer.write(texts[13]);
			this.writer.newLine();

			this.writer.write(texts[5]);
			this.writer.newLine();

			this.writer.write(texts[2]);
			this.writer.newLine();

			this.writer.write("");
			this.writer.newLine();

			this.writer.write(texts[1]);
			this.writer.newLine();

			this.writer.write(texts[3]);
			this.writer.newLine();

			this.writer.write("");
			this.writer.newLine();

			this.writer.write(texts[10]);
			this.writer.newLine();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			this.writer = null;
		}
	}
}
