package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

import javax.swing.JLabel;

public class TableColumnPicker extends GridLayoutWidget implements GenericObjectListener.Listener, Messenger.Listener {

	protected GenericObjectListener listeners = new GenericObjectListener();
	
	public GenericObjectListener getListeners() {
		return (listeners);
	}	

	protected ParameterTree parameters = null;	// in case non null, we will read table and column values from here ...
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();

	
	protected String columnKey, tableKey;
	
	
	public TableColumnPicker(String name, int horizontalGap, ParameterTree parameters,	GenericObjectListener.Listener finalListener,
							String tableKey, String columnKey, String preferredTable, String preferredColumn) {
		
		super(horizontalGap, name);
		
		try {
			if (finalListener != null) { listeners.addListener(finalListener); }
			
			this.parameters = parameters;
			this.tableCombo.setPreferredSelected(preferredTable);
			this.columnCombo.setPreferredSelected(preferredColumn);
			
			this.addSimple (componentIndex++, new JLabel(TableColumnPickerStrings[1]), tableCombo);
			this.addSimple (componentIndex++, new JLabel(TableColumnPickerStrings[6]), columnCombo);
			
			Messenger.singleton().addListener(this);
			tableCombo.listener().addListener(this);
			columnCombo.listener().addListener(this);
			
			this.tableKey = tableKey; this.columnKey = columnKey;
			
			if (this.parameters != null) {
				preferredTable = parameters.string_get(this.tableKey, preferredTable);
				preferredColumn = parameters.string_get(this.columnKey, preferredColumn);
				
				this.tableCombo.setPreferredSelected(preferredTable);
				this.columnCombo.setPreferredSelected(preferredColumn);
				
				updateColumnChoices();
			}
			
			updateColumnChoices();
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
		
	public int componentIndex = 0;
	
	@Override
	public void handleGenericObjectListener(Object caller, Object targilObject) {
		
		try {
			final RefractionHelper refraction = RefractionHelper.instance();

			if (caller == tableCombo) {
				String tableName = tableCombo.getSelectedString();
				ArrayList<String> cols = null;
				if (tableName.equalsIgnoreCase(TableColumnPickerStrings[4])) { cols = refraction.shotTable().column_listOfNames(); }
				if (tableName.equalsIgnoreCase(TableColumnPickerStrings[2])) { cols = refraction.receiverTable().column_listOfNames(); }
				if (tableName.equalsIgnoreCase(TableColumnPickerStrings[0])) { cols = refraction.project().traceTable().columns(); }
				columnCombo.setStringArray(cols);
				final String st = columnCombo.getSelectedString();
				try {
					if (parameters != null) { 
						parameters.string_put (tableKey, tableName);
						parameters.string_put (columnKey, st);
					}
				}
				catch (Exception ex) { throw ex; }
			}
			
			if (caller == columnCombo) {
				final String st = columnCombo.getSelectedString();
				try {
					if (parameters != null) { 
						parameters.string_put (columnKey, st);
					}
				}
				catch (Exception ex) { throw ex; }
			}
			
			this.listeners.broadcast(this, targilObject);
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] TableColumnPickerStrings;

	// decodes the label and table name strings
	static {
		String[] decoded = new String[8];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); TableColumnPickerStrings = decoded; } else
		outer: while (true) {
			int key = 27;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String text = new String(chars).intern();
						switch (currentPass) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								TableColumnPickerStrings = decoded;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0007';
								position = -1;
								break;
						}
						key = 3;
						position++;
						chunk = source.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 95;
							break;
						case 1:
							mask = 10;
							break;
						case 2:
							mask = 100;
							break;
						case 3:
							mask = 84;
							break;
						case 4:
							mask = 35;
							break;
						case 5:
							mask = 35;
							break;
						default:
							mask = 114;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (currentKey ^ mask));
					charIndex++;
				}
			}
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object caller, Object tag) {
		
		try {
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged) {

				updateColumnChoices();

			}
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}


	
	protected void updateColumnChoices () {
		
		try {
			final RefractionHelper refraction = RefractionHelper.instance();

			ArrayList<String> table = new ArrayList<>();
			table.add(TableColumnPickerStrings[3]);
			table.add(TableColumnPickerStrings[7]);
			table.add(TableColumnPickerStrings[5]);
			this.tableCombo.setStringArray(table);
			
			String tableName = tableCombo.getSelectedString();
			
			ArrayList<String> cols = null;
			if (tableName.equalsIgnoreCase(TableColumnPickerStrings[3])) { cols = refraction.shotTable().column_listOfNames(); }
			if (tableName.equalsIgnoreCase(TableColumnPickerStrings[7])) { cols = refraction.receiverTable().column_listOfNames(); }
			if (tableName.equalsIgnoreCase(TableColumnPickerStrings[5])) { cols = refraction.project().traceTable().columns(); }
			
			try {
				this.columnCombo.setStringArray(cols);
				if (parameters != null) {
					parameters.string_put(tableKey, tableName);
					parameters.string_put(columnKey, this.columnCombo.getSelectedString());
				}
			}
			catch (Exception ex) { throw ex; }
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	
	
}
