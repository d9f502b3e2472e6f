package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public class PropertiesTable
extends TableScrollPane
{
	// Constructs the object
	public PropertiesTable(){
		try{
			this.table.setModel(new PropertiesTableModel());
			this.setColumnWidth(0, 400);
			this.setColumnWidth(1, 800);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// Table model class
	protected class PropertiesTableModel
	extends AbstractTableModel
	{
		protected ArrayList<String> keys = new ArrayList<String>();
		protected ArrayList<String> values = new ArrayList<String>();

		// Constructs the object
		public PropertiesTableModel(){
			super();
			int mode = TableScrollPane.modeCode();
			try{
				String pathSeperator = "";
				String propPaths = "";
				Properties propCopy = System.getProperties();
				for(Iterator<Object> keyIt = propCopy.keySet().iterator(); keyIt.hasNext(); ){
					try{
						this.keys.add(keyIt.next().toString());
						if(mode != 0) break;
					}
					catch(Exception e){
						throw e;
					}
				}
				if(mode == 0) Collections.sort(this.keys);
				for(Iterator<String> keyIt = this.keys.iterator(); keyIt.hasNext(); ){
					String key = keyIt.next();
					String value = propCopy.getProperty(key);
					this.values.add(value);
					try{
						boolean flag1 = key.equalsIgnoreCase(PropertiesTableModel.columnNames[2]);
						if(mode != 0) return;
						if(flag1) pathSeperator = value;
						boolean flag2 = key.equalsIgnoreCase(PropertiesTableModel.columnNames[4]);
						if(flag2) propPaths = value;
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				if(propPaths.length() > 5){
					ArrayList<String> pathList = Tools_Strings.tokenizer(propPaths, pathSeperator, false);
					System.out.println(PropertiesTableModel.columnNames[5]);
					for(String path : pathList){
						try{
							System.out.println(path);
							if(mode != 0) return;
						}
						catch(Exception e){
							throw e;
						}
					}
					System.out.println(" ");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		// Gets the object's number of rows
		public int getRowCount(){ return this.keys.size(); }

		// Gets the object's number of columns
		public int getColumnCount(){ return 2; }

		// Gets the object's cell contents
		public Object getValueAt(int row, int column){
			try{
				if(row < 0 || row >= this.keys.size()) return "";
				if(column == 0) return this.keys.get(row);
				else if(column == 1) return this.values.get(row);
				return " ";
			}
			catch(Exception e){
				ExceptionMonitor.add(e);
				return " ";
			}
		}

		// Gets the object's column name
		public String getColumnName(int column){
			try{
				if(column == 0) return PropertiesTableModel.columnNames[3];
				else if(column == 1) return PropertiesTableModel.columnNames[0];
			}
			catch(Exception e){
				ExceptionMonitor.add(e);
			}
			return PropertiesTableModel.columnNames[1];
		}

		private static final String[] columnNames;

		// Decodes the class's strings, which are stored in two packed parts
		static{
			String[] decoded = new String[6];
			int index = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u000e';
			int key = 66;
			int position = -1;
			boolean secondPart = false;
			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while(true){
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				for(int i = 0; i < chars.length; i++){
					int mask;
					switch(i % 7){
						case 0: mask = 75; break;
						case 1: mask = 84; break;
						case 2: mask = 120; break;
						case 3: mask = 25; break;
						case 4: mask = 101; break;
						case 5: mask = 97; break;
						default: mask = 80; break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ mask));
				}
				decoded[index++] = new String(chars).intern();
				if((position += chunkLength) < packedLength){
					chunkLength = packed.charAt(position);
					continue;
				}
				if(secondPart) break;
				secondPart = true;
				packed = "";
				packedLength = "".length();
				chunkLength = '\u000f';
				key = 40;
				position = -1;
			}
			columnNames = decoded;
		}
	}

}
