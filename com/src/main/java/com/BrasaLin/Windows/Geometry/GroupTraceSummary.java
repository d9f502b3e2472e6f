package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GroupTraceSummary {
	protected Ensemble ensemble;
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	protected int currentGroup;
	protected boolean loaded = false;

	// group table columns
	protected Table_Abstract groupTable;
	protected int groupColumn;
	protected int minColumn;
	protected int maxColumn;

	// trace table columns
	protected Table_Abstract traceTable;
	protected int firstColumn;
	protected int secondColumn;
	protected int thirdColumn;
	protected int fourthColumn;
	protected int fifthColumn;
	protected int sixthColumn;
	protected int seventhColumn;
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[25];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0007';
		int position = -1;
		int savedKey;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		decodeLoop: while (true) {
			byte key = 64;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int modeCopy = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int currentKey = key;
				int j = 0;
				while (true) {
					int countCopy = charCount;
					char[] bufferCopy = buffer;
					savedKey = currentKey;
					charCount = countCopy;
					if (countCopy <= j)
						break;
					char[] target = buffer;
					int mixKey = currentKey;
					int charIndex = j;
					char original = target[charIndex];
					int salt;
					switch (j % 7) {
					case 0:
						salt = 29;
						break;
					case 1:
						salt = 32;
						break;
					case 2:
						salt = 46;
						break;
					case 3:
						salt = 111;
						break;
					case 4:
						salt = 65;
						break;
					case 5:
						salt = 81;
						break;
					case 6:
						salt = 50;
						break;
					default:
						salt = 40;
						break;
					}
					target[charIndex] = (char) (original ^ (mixKey ^ salt));
					j++;
					currentKey = savedKey;
				}
				chunk = new String(buffer).intern();
				switch (currentMode) {
				default:
					decoded[index++] = chunk;
					if ((position += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(position);
						continue decodeLoop;
					}
					encoded = "";
					encodedLength = encoded.length();
					chunkLength = '\n';
					position = -1;
					break;
				case 0:
					decoded[index++] = chunk;
					if ((position += chunkLength) >= encodedLength)
						break decodeLoop;
					chunkLength = encoded.charAt(position);
					break;
				}
				key = 113;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				mode = 0;
			}
		}
		strings = decoded;
	}

	protected int traceCount = 0;
	protected int[] primaryValues = new int[1000];
	protected int[] secondaryValues = new int[1000];

	public GroupTraceSummary(Ensemble ensemble) {
		try {
			this.ensemble = ensemble;

			traceTable = new Table_Memory();
			traceTable.setName(strings[13]);
			firstColumn = traceTable.column_append(strings[22], DataType.Int);
			secondColumn = traceTable.column_append(strings[15], DataType.Int);
			thirdColumn = traceTable.column_append(strings[11], DataType.Int);
			fourthColumn = traceTable.column_append(strings[6], DataType.Int);
			fifthColumn = traceTable.column_append(strings[3], DataType.Int);
			sixthColumn = traceTable.column_append(strings[24], DataType.Long);
			seventhColumn = traceTable.column_append(strings[19], DataType.Int);

			groupTable = new Table_Memory();
			groupTable.setName(strings[10]);
			groupColumn = groupTable.column_append(strings[13], DataType.Int);
			minColumn = groupTable.column_append(strings[14], DataType.Int);
			maxColumn = groupTable.column_append(strings[1], DataType.Int);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getTraceTable() {
		return traceTable;
	}

	public Table_Abstract getGroupTable() {
		return groupTable;
	}

	public int getGroupIndex() {
		return currentGroup;
	}

	public void setGroupIndex(int value) {
		currentGroup = value;
		buildTraceTable();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void updateLabel(JLabel label) {
		try {
			if (loaded == false)
				{
				label.setText(strings[9]);
				label.setForeground(Color.RED);
				return;
				}

			clampGroupIndex();

			int count;
			EnsembleGroupManager.GroupInfo groupInfo = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(currentGroup);
			count = groupInfo.key;
			label.setForeground(Color.BLUE);
			label.setText(String.format(strings[12], count));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void clampGroupIndex() {
		try {
			if (loaded == false)
				return;

			currentGroup = Math.max(currentGroup, 0);
			currentGroup = Math.min(currentGroup, groupManager.groups.size() - 1);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void loadGroups() {
		try {
			boolean hasGroups;

			currentGroup = 0;
			groupManager.setParentEnsemble(ensemble);
			try {
				groupManager.prepareGroupsBasedOnInteger(strings[2], strings[23]);
				hasGroups = (groupManager.groups.size() > 0);
			} catch (Exception e) {
				throw wrapException(e);
			}
			loaded = hasGroups;
			if (loaded == false)
				return;
			buildGroupTable();
			buildTraceTable();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void buildGroupTable() {
		String string = ValueType.getName();
		try {
			groupTable.row_clear(false);

			if (loaded == false)
				return;

			for (int n = 0; n < groupManager.groups.size(); ++n) {
				EnsembleGroupManager.GroupInfo groupInfo = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(n);
				int groupIndex = groupInfo.key;
				Ensemble ensemble = groupInfo.ensemble;
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				int keyEntry = dictionary.getEntryIndex(strings[8], strings[5]);

				int min = Integer.MAX_VALUE;
				int max = Integer.MIN_VALUE;

				if (string == null)
					break;

				for (int j = 0;; ++j) {
					if (j >= ensemble.traceCount()) {
						int row = groupTable.row_increment();
						groupTable.putInt(row, groupColumn, groupIndex);
						groupTable.putInt(row, minColumn, min);
						groupTable.putInt(row, maxColumn, max);
						break;
					}

					EnsembleTrace trace = ensemble.trace(j);
					int keyValue = trace.header().getInt(keyEntry);

					min = Math.min(min, keyValue);
					max = Math.max(max, keyValue);

					try {
						if (string == null)
							break;
						if (string != null)
							continue;
					} catch (Exception e) {
						throw wrapException(e);
					}
				}
				if (string == null)
					break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void buildTraceTable() {
		String string = ValueType.getName();
		try {
			traceTable.row_clear(false);

			if (loaded == false)
				return;

			clampGroupIndex();

			EnsembleGroupManager.GroupInfo groupInfo = (EnsembleGroupManager.GroupInfo) groupManager.groups.get(currentGroup);
			Ensemble ensemble = groupInfo.ensemble;

			try {
				ensemble.sortInt(0, strings[8], strings[5], strings[8], strings[4]);
				traceCount = ensemble.traceCount();
				if (traceCount > primaryValues.length) {
					primaryValues = new int[traceCount + 200];
					secondaryValues = new int[traceCount + 200];
				}
			}

			catch (Exception e) {
				throw wrapException(e);
			}

			int firstEntry = ensemble.dictionary().getEntryIndex(strings[8], strings[5]);
			int secondEntry = ensemble.dictionary().getEntryIndex(strings[8], strings[4]);
			int thirdEntry = ensemble.dictionary().getEntryIndex(strings[8], strings[0]);
			int fourthEntry = ensemble.dictionary().getEntryIndex(strings[8], strings[21]);
			int fifthEntry = ensemble.dictionary().getEntryIndex(strings[18], strings[17]);
			int sixthEntry = ensemble.dictionary().getEntryIndex(strings[16], strings[7]);
			int seventhEntry = ensemble.dictionary().getEntryIndex(strings[16], strings[20]);

			for (int j = 0; j < traceCount; ++j) {
				int row = traceTable.row_increment();
				Column_Abstract header = ensemble.trace(j).header();
				int primaryValue = header.getInt(firstEntry);
				int secondaryValue = header.getInt(secondEntry);
				try {
					primaryValues[j] = primaryValue;
					secondaryValues[j] = secondaryValue;
					traceTable.putInt(row, firstColumn, header.getInt(firstEntry));
					traceTable.putInt(row, secondColumn, header.getInt(secondEntry));
					traceTable.putInt(row, thirdColumn, header.getInt(thirdEntry));
					traceTable.putInt(row, fourthColumn, header.getInt(fourthEntry));
					traceTable.putInt(row, fifthColumn, header.getInt(fifthEntry));
					traceTable.putLong(row, sixthColumn, header.getLong(sixthEntry));
					traceTable.putLong(row, seventhColumn, header.getLong(seventhEntry));
				} catch (Exception e) {
					throw wrapException(e);
				}

				if (string == null)
					break;
				if (string != null)
					continue;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static Exception wrapException(Exception exception) {
		return exception;
	}
}
