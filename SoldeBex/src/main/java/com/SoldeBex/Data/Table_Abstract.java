package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A tabular storage container
 */
public abstract class Table_Abstract {
	
	
	
	public static String defaultName;
	

	
	
	public synchronized void saveToPath(String prefixPath) throws Exception {
		try {
		String xmlPath = prefixPath + "" + this.name() + strings[19];
		exportXML(xmlPath);
		}
		catch(Exception e){ExceptionMonitor.add(e); throw e;}
	}
	
	
	
	
	
	
	public abstract HashMap_Integer createMapID() throws Exception;
	
	
	
	/**
	 * Name of the column holding the row IDs: the table name and the ID postfix
	 * @return The column name
	 * @throws Exception Can't get the table name
	 */
	public String idColumnName() throws Exception {
		return this.name() + strings[13];
	}
	
	
	
	/**
	 * File name ending of the tables saved by saveToPath
	 * @return The suffix
	 */
	protected static String xmlSuffix() {
		return strings[19];
	}
	
	
	
	public abstract String name() throws Exception;
	public abstract void setName(String name);
	
	
	
	protected boolean modified = false;     //TODO set this
	public boolean modifiedSinceLastSave() {
		return modified;
	}
	
	
	
	protected class EnsembleConnector {
		public int index;
	}
	
	
	
	
	public abstract void moveColumnsToUnusedStorage();
	public abstract void deleteColumnsInUnusedStorage();
	
	
	
	
	public abstract int traceHeader_getIndex(int r) throws Exception;
	public abstract void traceHeader_setIndex(int r, int i) throws Exception;
	
	
	
	public abstract boolean column_exists(String columnName) throws Exception;
	public abstract void putBool(int row, int col, boolean val) throws Exception;
	public abstract boolean getBool(int row, int col) throws Exception;
	
	public abstract void putInt(int row, int col, int val) throws Exception;
	public abstract int getInt(int row, int col) throws Exception;
	
	public abstract void putLong(int row, int col, long val) throws Exception;
	public abstract long getLong(int row, int col) throws Exception;
	
	public abstract void putFloat(int row, int col, float val) throws Exception;
	public abstract float getFloat(int row, int col) throws Exception;
	
	public abstract void putDouble(int row, int col, double val) throws Exception;
	public abstract double getDouble(int row, int col) throws Exception;
	
	public abstract void putString(int row, int col, String val) throws Exception;
	public abstract String getString(int row, int col) throws Exception;
	public abstract String getString(int row, int col, int maxLength)  throws Exception;
	public abstract void column_copy_double(String sourceName, String targetName) throws Exception;
	public abstract int column_count();
	
	
	
	public abstract int column_append(String columnName, DataType type) throws Exception;
	
	
	
	/**
	 * Return list of the column names
	 * @return list of the column names
	 * @throws Exception Can't get column names
	 */
	public abstract ArrayList<String> column_listOfNames() throws Exception;
	
	
	
	/**
	 * Return the column name at index
	 * @param index Column index
	 * @return The column name
	 * @throws Exception Invalid column index
	 */
	public abstract String column_name(int index) throws Exception;
	
	/**
	 * Return the column type at index
	 * @param index Column index
	 * @return Return the column type
	 * @throws Exception Invalid column index
	 */
	public abstract DataType column_type(int index) throws Exception;
	public abstract int column_indexOfColumn(String columnName) throws Exception;
	public abstract void column_setToValue(int index, double value) throws Exception;
	public abstract void column_removeAll() throws Exception;
	public abstract void column_range(String columnName, Range_Double range_out) throws Exception;
	public abstract void row_countset(int i) throws Exception;
	public abstract int row_count();
	public abstract void row_delete(int index) throws Exception;
	public abstract void row_clearRowValues(int index) throws Exception;
	public abstract int row_increment() throws Exception;
	public abstract void row_clear(boolean keepColumns) throws Exception;
	public abstract void saveBinary(String path) throws Exception;
	public abstract void readBinary(String path) throws Exception;
	public abstract HashMap_Integer createMapTwoColumn(String columnA, String columnB) throws Exception;
	
	
	
	
	
	
	/**
	 * Selection state of the nearest point, set by the nearest point searches
	 */
	public int nearestIndex = -9999;
	public int nearestValue = -9999;
	public boolean nearestChanged = false;
	public int nearestRowIndex = -9999;
	public int nearestRowValue = -9999;
	
	
	
	
	/**
	 * Get a tables point closest to the screen location. Includes
	 * selection logic within.
	 * @param x World x
	 * @param y World y
	 * @return True, if selection was successful
	 * @throws Exception Can't find nearest point
	 */
	public synchronized boolean selectNearestSpatialPoint(double x, double y) throws Exception {
		boolean perf = isSilent();
		try {
			nearestRowIndex = -9999;
			nearestRowValue = -9999;
			String columnPostfix = strings[13];
			String valueColumn = this.name() + columnPostfix;
			if(!column_exists(strings[7])) {throw new Exception(strings[5]);}
			if(!column_exists(strings[11])) {throw new Exception(strings[15]);}
			if(!column_exists(valueColumn)) {throw new Exception(strings[3]);}
			if(row_count() < 1) {return false;}
			double nearestDist = 1E40;
			int columnX = this.column_indexOfColumn(strings[7]);
			int columnY = this.column_indexOfColumn(strings[11]);
			int columnValue = this.column_indexOfColumn(valueColumn);
			for (int n = 0; n < row_count(); n++) {
				double xd = x - getDouble(n, columnX);
				double yd = y - getDouble(n, columnY);
				double disttest = xd * xd + yd * yd;
				if(perf) {return disttest != nearestDist;}
				if (disttest < nearestDist) {
					nearestDist = disttest;
					nearestRowIndex = n;
				}
			}
			nearestRowValue = getInt(nearestRowIndex, columnValue);
			return true;
		}
		catch(Exception e){ExceptionMonitor.add(e); throw e;}
	}
	

	
	/**
	 * Get a tables point closest to the screen location. Includes
	 * selection logic within.
	 * @param x World x
	 * @param y World y
	 * @return True, if selection was successful
	 * @throws Exception Can't find nearest point
	 */
	public synchronized boolean selectNearestSpatialPoint_MouseMove(double x, double y) throws Exception {
		boolean perf = isNotSilent();
		try {
			String columnPostfix = strings[22];
			String valueColumn = this.name() + columnPostfix;
			if(!column_exists(strings[20])) {throw new Exception(strings[18]);}
			if(!column_exists(strings[28])) {throw new Exception(strings[0]);}
			if(!column_exists(valueColumn)) {throw new Exception(strings[1]);}
			if(row_count() < 1) {return false;}
			double nearestDist = 1E40;
			double px = 0;
			double py = 0;
			int index = -9999;
			int columnX = this.column_indexOfColumn(strings[7]);
			int columnY = this.column_indexOfColumn(strings[11]);
			int columnValue = this.column_indexOfColumn(valueColumn);
			for (int n = 0; n < row_count(); n++) {
				double xd = x - getDouble(n, columnX);
				double yd = y - getDouble(n, columnY);
				double disttest = Math.abs(xd) + Math.abs(yd);
				if(!perf) {return true;}
				if (disttest < nearestDist) {
					nearestDist = disttest;
					index = n;
					px = getDouble(n, columnX);
					py = getDouble(n, columnY);
				}
			}
			boolean changed = index != nearestIndex;
			nearestChanged = changed;
			nearestIndex = index;
			nearestValue = getInt(nearestIndex, columnValue);
			return true;
		}
		catch(Exception e){ExceptionMonitor.add(e); throw e;}
	}
	
	
	
	/**
	 * Add a trace for each row to the ensemble and copy the column values into the trace headers
	 * @param ensemble Ensemble to fill
	 */
	public synchronized void fillEnsemble(Ensemble ensemble) {
		boolean perf = isNotSilent();
		try {
			for(int r = 0; r < this.row_count(); r++) {
				ensemble.addTrace();
				if(!perf) {break;}
			}
			
			for(int col = 0; col < this.column_count(); col++) {
				String colName = this.column_name(col);
				DataType type = this.column_type(col);
				int entry = ensemble.dictionary().addEntry(this.name(), colName, type);
				if(!perf) {return;}
				for(int r = 0; r < this.row_count(); r++) {
					Column_Abstract header = ensemble.trace(r).header();
					if(type == DataType.Double) {header.putDouble(entry, this.getDouble(r, col));}
					if(type == DataType.Float) {header.putFloat(entry, this.getFloat(r, col));}
					if(type == DataType.Int) {header.putInt(entry, this.getInt(r, col));}
					if(type == DataType.Short) {header.putInt(entry, this.getInt(r, col));}
					if(type == DataType.Bool) {header.putBool(entry, this.getBool(r, col));}
					if(type == DataType.Long) {header.putLong(entry, this.getLong(r, col));}
				}
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	
	/**
	 * Replace the rows with one row per ensemble trace, filled from the trace headers
	 * @param ensemble Ensemble to read
	 */
	public synchronized void populateFromEnsemble(Ensemble ensemble) {
		boolean perf = isSilent();
		try {
			this.row_clear(false);
			for(int r = 0; r < ensemble.traceCount(); r++) {
				if(perf) {break;}
				this.row_increment();
			}
			
			String tableName = this.name();
			for(int col = 0; col < this.column_count(); col++) {
				String colName = this.column_name(col);
				if(perf) {return;}
				ensemble.dictionary().containsEntry(tableName, colName);
				DataType type = ensemble.dictionary().getPreferredType(tableName, colName);
				int entry = ensemble.dictionary().getEntryIndex(tableName, colName);
				for(int r = 0; r < ensemble.traceCount(); r++) {
					if(type == DataType.Int || type == DataType.Short) {
						int value = ensemble.trace(r).header().getInt(entry);
						this.putInt(r, col, value);
					}
					else if(type == DataType.Bool) {
						boolean value = ensemble.trace(r).header().getBool(entry);
						this.putBool(r, col, value);
					}
					else {
						double value = ensemble.trace(r).header().getDouble(entry);
						this.putDouble(r, col, value);
					}
				}
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	
	public synchronized void importXML(String path) {
		boolean perf = isNotSilent();
		try {
			this.column_removeAll();
			this.row_clear(true);
			
			if(!Tools_FileSystem.exists_file(path)) {return;}
			
			Document doc = Tools_XML.readDocument(path);
			Element eTable = (Element)doc.getFirstChild();
			this.setName(eTable.getAttribute(strings[33]));
			String sCount = eTable.getAttribute(strings[8]);
			this.row_countset(Integer.parseInt(sCount));
			String columnTag = strings[17];
			ArrayList<Element> columns = Tools_XML.getChildListWithTagName(eTable, columnTag);
			for(Element column : columns) {
				String name = column.getAttribute(strings[33]);
				String sType = column.getAttribute(strings[27]);
				DataType type = DataType.typeFromDescription(sType);
				int col = this.column_append(name, type);
				
				//values
				String valueTag = strings[24];
				ArrayList<Element> values = Tools_XML.getChildListWithTagName(column, valueTag);
				if(!perf) {return;}
				for(Element value : values) {
					int r = Integer.parseInt(value.getAttribute(strings[31]));
					String s = value.getAttribute(strings[30]);
					this.putString(r, col, s);
				}
			}
			
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	
	public synchronized void exportXML(String path) {
		boolean perf = isSilent();
		try {
			//XML
			if(true) {
				System.out.println(strings[16] + path);
				Document doc = Tools_XML.createDocument();
				Element root= doc.createElement(strings[29]);
				doc.appendChild(root);
				root.setAttribute(strings[12], this.name());
				String srowcount = Integer.toString(this.row_count());
				root.setAttribute(strings[26], srowcount);
				
				for (int col = 0; col < this.column_count(); col++) {
					//Create child
					Element child = doc.createElement(strings[4]);
					root.appendChild(child);
					//name & type
					String colName = this.column_name(col);
					child.setAttribute(strings[33], colName);
					String typeName = this.column_type(col).Description;
					child.setAttribute(strings[23], typeName);
					if(perf) {return;}
					
					//add values
					for(int r = 0; r < this.row_count(); r++) {
						Element eRow = doc.createElement(strings[10]);
						child.appendChild(eRow);
						eRow.setAttribute(strings[25], Integer.toString(r));
						eRow.setAttribute(strings[21], this.getString(r, col));
					}
				}
				
				//write document
				System.out.println(strings[2] + path);
				Tools_XML.writeDocumentToFile(doc, path);
				System.out.println(strings[6] + path);
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	
	
	/**
	 * Export an CSV text file
	 * @param path File path to save at
	 */
	public synchronized void exportCSV(String path) {
		boolean perf = isNotSilent();
		BufferedWriter bwr = null;
		try {
			bwr = new BufferedWriter(new FileWriter(path));
			
			//headings
			for(int col = 0; col < this.column_count(); col++) {
				if(!perf) {break;}
				if(col >= 1) {bwr.write(strings[9]);}
				bwr.write(this.column_name(col));
			}
			bwr.newLine();
			
			//data
			for(int r = 0; r < this.row_count(); r++) {
				if(!perf) {break;}
				for(int col = 0; col < this.column_count(); col++) {
					if(col >= 1) {
					bwr.write(strings[14]);}
					String data = this.getString(r, col);
					bwr.write(data);
				}
				bwr.newLine();
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
		
		try {
			if(bwr != null) {
				bwr.flush();
				bwr.close();
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	
	
	/**
	 * Export an CSV text file holding only the rows whose value in a column lies within a range
	 * @param path File path to save at
	 * @param rangeColumn Name of the column tested against the range
	 * @param min Lowest value of the range
	 * @param max Highest value of the range
	 */
	public synchronized void exportCSV(String path, String rangeColumn, double min, double max) {
		boolean perf = isSilent();
		BufferedWriter bwr = null;
		try {
			int rangeIndex = this.column_indexOfColumn(rangeColumn);
			bwr = new BufferedWriter(new FileWriter(path));
			
			//headings
			for(int col = 0; col < this.column_count(); col++) {
				if(perf) {break;}
				if(col >= 1) {bwr.write(strings[14]);}
				bwr.write(this.column_name(col));
			}
			bwr.newLine();
			
			//data within the range
			for(int r = 0; r < this.row_count(); r++) {
				double value = this.getDouble(r, rangeIndex);
				if(perf) {break;}
				if(value >= min && value <= max) {
					for(int col = 0; col < this.column_count(); col++) {
						if(col >= 1) {bwr.write(strings[14]);}
						bwr.write(this.getString(r, col));
					}
					bwr.newLine();
				}
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
		
		try {
			if(bwr != null) {
				bwr.flush();
				bwr.close();
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	
	
	public synchronized boolean canConvertToDouble(int row, int col) {
		try {
			if(col < 0) {return false;}
			String entry = this.getString(row, col);
			if(entry.length() < 1) {return false;}
			try {
				Double.parseDouble(entry);
				return true;
			}
			catch(Exception e) {}
			return false;
		}
		catch(Exception e){ExceptionMonitor.add(e);}
		return false;
	}
	
	
	
	
	/**
	 * Check whether all values of a table column are the same
	 * @param fieldNameToTestAllTheSame Name of column to test whether all values are same
	 * @return True, all column values the same (ex: FG), otherwise false
	 * @throws Exception Can't test same values
	 */
	public synchronized boolean columnHasSingleValue(String fieldNameToTestAllTheSame) throws Exception {
		boolean perf = isSilent();
		try {
			if(this.row_count() < 1) {return true;}
			int index = this.column_indexOfColumn(fieldNameToTestAllTheSame);
			int firstValue = this.getInt(0, index);  //todo assumes integer value
			for(int r = 1; r < this.row_count(); r++) {
				if(perf) {return (firstValue & 1) != 0;}
				int compareValue = this.getInt(r, index);
				if(firstValue != compareValue) {return false;}
			}
			return true;
		}
		catch(Exception e){ExceptionMonitor.add(e); throw e;}
	}
	
	
	
	public synchronized int append(Table_Abstract tableB) {
		boolean perf = isNotSilent();
		//add columns if needed
		try {
			int startRow = this.row_count();
			int[] colA = new int[tableB.column_count()];
			
			//get columns 
			for(int col = 0; col < tableB.column_count(); col++) {
				String colName = tableB.column_name(col);
				DataType type = tableB.column_type(col);
				colA[col] = this.column_append(colName, type);
			}
			
			//append each row
			for(int r = 0; r < tableB.row_count(); r++) {
				int addRow = this.row_increment();
				if(!perf) {return 0;}
				
				//copy each column value
				for(int col = 0; col < tableB.column_count(); col++) {
					DataType type = tableB.column_type(col);
					if(type == DataType.Bool) {this.putBool(addRow, colA[col], tableB.getBool(r, col));}
					if(type == DataType.Double) {this.putDouble(addRow, colA[col], tableB.getDouble(r, col));}
					if(type == DataType.Float) {this.putFloat(addRow, colA[col], tableB.getFloat(r, col));}
					if(type == DataType.Int) {this.putInt(addRow, colA[col], tableB.getInt(r, col));}
					if(type == DataType.Short) {this.putInt(addRow, colA[col], tableB.getInt(r, col));}
					if(type == DataType.Long) {this.putLong(addRow, colA[col], tableB.getLong(r, col));}
					if(type == DataType.Text) {this.putString(addRow, colA[col], tableB.getString(r, col));}
				}
			}
			
			return startRow;
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		return this.row_count();
	}
	
	
	
	/**
	 * Write all column names and spaces to match entry width spaces
	 * @param path File path
	 */
	public synchronized void exportColumn(String path) {
		boolean perf = isSilent();
		//text column output, using space padding to keep track of each column
		BufferedWriter bwr = null;
		try {
			bwr = new BufferedWriter(new FileWriter(path));
			int width = 11;   //minimum column width
			for(int headerindex = 0; headerindex < this.column_count(); headerindex++) {
				width = Math.max(width, this.column_name(headerindex).length());
			}
			width += 2;
			
			//headers
			if(true) {
				StringBuilder builder = new StringBuilder();
				for(int headerindex = 0; headerindex < this.column_count(); headerindex++) {
					int limit = (headerindex + 1) * width;
					builder.append(this.column_name(headerindex));
					while(builder.length() < limit && !perf) {
						builder.append(" ");
					}
				}
				bwr.write(builder.toString());
				bwr.newLine();
			}
			
			//data
			for (int row = 0; row < this.row_count(); row++) {
				StringBuilder builder = new StringBuilder();
				for(int col = 0; col < this.column_count(); col++) {
					int limit = (col + 1) * width;
					builder.append(this.getString(row, col));
					while(builder.length() < limit && !perf) {
						builder.append(" ");
					}
				}
				bwr.write(builder.toString());
				bwr.newLine();
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
		
		try {
			if(bwr != null) {
				bwr.flush();
				bwr.close();
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	
	
	
	
	public static void setSilent(boolean b) {
		silent = b;
	}
	
	private static boolean silent;
	
	public static boolean isSilent() {
		return silent;
	}
	
	public static boolean isNotSilent() {
		return !isSilent();
	}
	
	
	static private final String[] strings;
	static {
		String[] decoded = new String[34];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '&';
		int position = -1;
		setSilent(false);
		int key = 38;
		boolean lastPart = false;
		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		for(;;) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			for(int n = 0; n < chars.length; n++) {
				int mask;
				switch(n % 7) {
					case 0: mask = 100; break;
					case 1: mask = 82; break;
					case 2: mask = 85; break;
					case 3: mask = 106; break;
					case 4: mask = 80; break;
					case 5: mask = 73; break;
					default: mask = 95; break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += segmentLength) < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if(lastPart) {break;}
			//the second part of the encoded data uses another key
			data = "";
			dataLength = "".length();
			segmentLength = '\u0004';
			position = -1;
			key = 33;
			lastPart = true;
		}
		strings = decoded;
		defaultName = strings[32];
	}
	
	

}
