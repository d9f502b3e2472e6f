package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class EnvTable
extends TableScrollPane
{
	// Constructs the object
	public EnvTable(){
		try{
			this.table.setModel(new EnvTableModel());
			this.setColumnWidth(0, 400);
			this.setColumnWidth(1, 800);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	// Table model class
	protected class EnvTableModel
	extends AbstractTableModel
	{
		protected ArrayList<String> keys = new ArrayList<String>();
		protected ArrayList<String> values = new ArrayList<String>();

		// Constructs the object
		public EnvTableModel(){
			super();
			int mode = TableScrollPane.modeCode();
			try{
				Map<String, String> envCopy = System.getenv();
				for(Iterator<String> keyIt = envCopy.keySet().iterator(); keyIt.hasNext(); ){
					try{
						this.keys.add(keyIt.next());
						if(mode != 0) break;
					}
					catch(Exception e){
						throw e;
					}
				}
				if(mode == 0) Collections.sort(this.keys);
				for(String key : this.keys){
					try{
						this.values.add(envCopy.get(key));
						if(mode != 0) return;
					}
					catch(Exception e){
						throw e;
					}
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
				if(column == 0) return EnvTableModel.columnNames[1];
				else if(column == 1) return EnvTableModel.columnNames[2];
			}
			catch(Exception e){
				ExceptionMonitor.add(e);
			}
			return EnvTableModel.columnNames[0];
		}

		private static final String[] columnNames;

		// Decodes the class's strings
		static{
			String[] decoded = new String[3];
			int index = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0005';
			int position = -1;
			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while(true){
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				for(int i = 0; i < chars.length; i++){
					int mask;
					switch(i % 7){
						case 0: mask = 121; break;
						case 1: mask = 37; break;
						case 2: mask = 97; break;
						case 3: mask = 114; break;
						case 4: mask = 21; break;
						case 5: mask = 52; break;
						default: mask = 18; break;
					}
					chars[i] = (char)(chars[i] ^ (23 ^ mask));
				}
				decoded[index++] = new String(chars).intern();
				if((position += chunkLength) < packedLength){
					chunkLength = packed.charAt(position);
					continue;
				}
				break;
			}
			columnNames = decoded;
		}
	}

}
