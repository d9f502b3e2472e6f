package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionHelper;

public class DelayTimeRecord {

	ModelAttribute source;
	DelayTimeWizard wizard;
	DelayTimeLabel describer;
	Table_Abstract receiverTable;
	Table_Abstract shotTable;
	String columnName;

	int shotColumn;
	int receiverColumn;
	int shotAltColumn;
	int receiverAltColumn;
	
	// обновилась ли запись
	Boolean modified;
	ModelSettings2 settings;
	DelayLayer context;
	Boolean flagged;

	int sourceIndex;

	double[] shotTimes;

	double[] receiverTimes;

	public DelayTimeLabel getDescriber() {
		return this.describer;
	}

	public String getColumnName() {
		return this.columnName;
	}

	public Range_Double getRange() throws Exception {
		Range_Double result = new Range_Double();
		int shotCount = wizard.getShotCount();

		int receiverCount = wizard.getReceiverCount();

		for (int i = 0; i < shotCount; i++) {
			double value = getShotTime(i);
			result.expandRange(value);
		}

		for (int i = 0; i < receiverCount; i++) {
			double value = getReceiverTime(i);
			result.expandRange(value);
		}

		return result;
	}

	public int getShotValue(int index) throws Exception {
		int result;
		if (shotAltColumn >= 0) {
			result = shotTable.getInt(index, shotAltColumn);
		} else {
			result = index;
		}

		return result;
	}

	public double getShotTime(int index) throws Exception {
		double result = 0;
		if (shotColumn >= 0) {
			result = shotTable.getDouble(index, shotColumn);
		} else {
			result = shotTimes[index];
		}

		return result;
	}

	public int getReceiverValue(int index) throws Exception {
		int result;
		if (receiverAltColumn >= 0) {
			result = receiverTable.getInt(index, receiverAltColumn);
		} else {
			result = index;
		}

		return result;
	}

	public double getReceiverTime(int index) throws Exception {
		double result = 0;
		if (receiverColumn >= 0) {
			result = receiverTable.getDouble(index, receiverColumn);
		} else {
			result = receiverTimes[index];
		}

		return result;
	}

	public void setShotTime(int index, double value) throws Exception {
		if (shotColumn >= 0) {
			shotTable.putDouble(index, shotColumn, value);
		}

		if (shotTimes != null) {
			shotTimes[index] = value;
			;
		}

		modified = true;
	}

	public void setReceiverTime(int index, double value) throws Exception {
		if (receiverColumn >= 0) {
			receiverTable.putDouble(index, receiverColumn, value);
		}

		if (receiverTimes != null) {
			receiverTimes[index] = value;
			;
		}

		modified = true;
	}

	public Boolean getModified() {
		return modified;
	}

	public void setModified(Boolean modified) {
		this.modified = modified;
	}

	public DelayLayer getContext() {
		return context;
	}

	// region Initialization
	public DelayTimeRecord(ModelAttribute s, DelayTimeWizard wizard, DelayLayer context, int sourceIndex) {
		modified = false;
		settings = new ModelSettings2();
		flagged = false;
		shotColumn = -1;
		receiverColumn = -1;
		shotAltColumn = -1;
		receiverAltColumn = -1;

		this.sourceIndex = -1;
		try {
			this.sourceIndex = sourceIndex;
			this.source = s;
			this.context = context;
			this.wizard = wizard;
			receiverTable = this.wizard.getReceiverTable();
			shotTable = this.wizard.getShotTable();

			columnName = wizard.getColumnName(this.sourceIndex, this.source);

			if (this.shotTable.column_exists(this.columnName)) {
				shotColumn = this.shotTable.column_indexOfColumn(this.columnName);
			}

			if (this.receiverTable.column_exists(this.columnName)) {
				receiverColumn = this.receiverTable.column_indexOfColumn(this.columnName);
			}
			
			if (this.shotTable.column_exists(names[1])) {
				shotAltColumn = this.shotTable.column_indexOfColumn(names[2]);
			}

			if (this.receiverTable.column_exists(names[3])) {
				receiverAltColumn = this.receiverTable.column_indexOfColumn(names[0]);
			}

			if (this.shotTable != null && this.receiverTable != null) {
				int shotCount = shotTable.row_count();
				shotTimes = new double[shotCount];

				int receiverCount = receiverTable.row_count();
				receiverTimes = new double[receiverCount];

				String cname = wizard.getColumnName(this.sourceIndex, this.source);
				if (this.shotTable.column_exists(cname) && this.receiverTable.column_exists(cname)) {

					int column = this.shotTable.column_indexOfColumn(cname);
					int col_r = this.receiverTable.column_indexOfColumn(cname);

					for (int i = 0; i < shotCount; i++) {
						double value = this.shotTable.getDouble(i, column);
						shotTimes[i] = value;
					}

					for (int i = 0; i < receiverCount; i++) {

						double value = this.receiverTable.getDouble(i, col_r);
						receiverTimes[i] = value;
					}
				}
			}

			this.describer = new DelayTimeLabel(this, this.wizard);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] names;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\n';
		int position = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); names = decoded; } else
		outer: while (true) {
			int key = 55;
			position++;
			String part = data.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < dataLength) {
									partLength = data.charAt(position);
									break;
								}
								names = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += partLength) < dataLength) {
									partLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								partLength = '\u0006';
								position = -1;
								break;
						}
						key = 31;
						position++;
						part = data.substring(position, position + partLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 57;
							break;
						case 1:
							mask = 34;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 39;
							break;
						case 4:
							mask = 37;
							break;
						case 5:
							mask = 30;
							break;
						default:
							mask = 59;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public DelayTimeRecord(ModelAttribute s, DelayTimeWizard wizard, DelayLayer context) {
		modified = false;
		settings = new ModelSettings2();
		flagged = false;
		shotColumn = -1;
		receiverColumn = -1;
		shotAltColumn = -1;
		receiverAltColumn = -1;

		sourceIndex = -1;
		try {
			this.source = s;
			this.context = context;
			this.wizard = wizard;

			RefractionHelper helper = RefractionHelper.getInstance();
			Table_Abstract receivers = helper.receiverTable();
			Table_Abstract shots = helper.shotTable();

			if (shots != null && receivers != null) {
				int shotCount = shots.row_count();
				shotTimes = new double[shotCount];

				int receiverCount = receivers.row_count();
				receiverTimes = new double[receiverCount];
			}

			describer = new DelayTimeLabel(this, this.wizard);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// endregion
	// region Overrided Methods
	@Override
	public String toString() {
		return this.source.toString();
	}

	public Boolean getFlagged() {
		return this.flagged;
	}

	public void setFlagged(Boolean value) {
		this.flagged = value;
	}

	public double[] getShotTimes() {
		return this.shotTimes;
	}

	public double[] getReceiverTimes() {
		return this.receiverTimes;
	}

	public ModelSettings2 getSettings() {
		return this.settings;
	}

	public void setSettings(ModelSettings2 value) {
		this.settings = value;
	}

	public ModelAttribute getSource() {
		return this.source;
	}

	// endregion
}
