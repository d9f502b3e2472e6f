/*
 * Keeps a table in memory as a list of typed column objects that share one row count, plus a
 * column of trace header indexes, one per row. Every value access goes through column(col), which
 * checks the index and passes the call to the column, so conversions between types are done by
 * each column. moveColumnsToUnusedStorage parks columns in unusedColumns, and column_append
 * reclaims them by name and type. saveBinary writes the table to a binary file and readBinary
 * replaces it from one, while readTable loads a table through the inherited importXML.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A table held in memory: typed columns of equal row count
 */
public class Table_Memory extends Table_Abstract {

	/**
	 * saveBinary writes these as the first two ints of the file; readBinary rejects a file whose
	 * first two ints differ from them.
	 */
	protected static final int BINARY_MAGIC = 73561290;
	protected static final int BINARY_VERSION = 1;

	protected String tableName = "";
	/**
	 * Number of rows in use. Every whole-column loop below stops at this count, not at the
	 * columns' own sizes. It changes only through row_countset, row_increment, row_delete,
	 * row_clear and readBinary.
	 */
	protected int rowCount = 0;
	/**
	 * Columns in index order. An index returned by column_append stays valid until
	 * column_removeAll, moveColumnsToUnusedStorage or readBinary replaces the list.
	 */
	protected ArrayList<Column_Abstract> columns = new ArrayList<Column_Abstract>();
	/** Columns set aside by moveColumnsToUnusedStorage, taken back by column_append */
	protected ArrayList<Column_Abstract> unusedColumns = new ArrayList<Column_Abstract>();
	/** Trace header index of each row */
	protected Column_Int headerIndexes = new Column_Int();

	public Table_Memory() {
	}

	/**
	 * Read a table saved by saveToPath
	 * @param path Folder path the table was saved in
	 * @param name Name of the table
	 * @return The table; empty, with the given name, when there is no such file
	 */
	public static Table_Memory readTable(String path, String name) {
		Table_Memory table = new Table_Memory();
		try {
			// The name is set before importXML so that a missing file still yields a table with
			// this name. It is set again afterwards when the import left the name empty.
			table.setName(name);
			table.importXML(path + name + xmlSuffix());
			if(table.name().isEmpty()) {table.setName(name);}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
		// Exceptions are logged and the table is returned anyway, so callers always get a non-null
		// table.
		return table;
	}

	@Override
	public String name() {
		return tableName;
	}

	@Override
	public void setName(String name) {
		// Null becomes "", so name() never returns null.
		tableName = name == null ? "" : name;
	}

	/**
	 * Map from the values of the ID column to their row
	 */
	@Override
	public synchronized HashMap_Integer createMapID() throws Exception {
		try {
			// Throws through column_indexOfColumn when the table has no ID column. Each row's
			// getInt value becomes a key, and the row index becomes its value.
			int col = column_indexOfColumn(idColumnName());
			HashMap_Integer map = new HashMap_Integer();
			for(int r = 0; r < rowCount; r++) {
				map.put(getInt(r, col), r);
			}
			return map;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Map from the values of one column to the values of another in the same row
	 */
	@Override
	public synchronized HashMap_Integer createMapTwoColumn(String columnA, String columnB) throws Exception {
		try {
			int colA = column_indexOfColumn(columnA);
			int colB = column_indexOfColumn(columnB);
			HashMap_Integer map = new HashMap_Integer();
			for(int r = 0; r < rowCount; r++) {
				// For each row, the value of column A read with getInt is the key and the value of
				// column B is the value. Non-integer columns go through the column's own
				// conversion.
				map.put(getInt(r, colA), getInt(r, colB));
			}
			return map;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void moveColumnsToUnusedStorage() {
		// Parked columns keep their values, and unusedColumns keeps them across repeated calls.
		// column_append takes one back on a name and type match, and deleteColumnsInUnusedStorage
		// drops them all.
		unusedColumns.addAll(columns);
		columns.clear();
	}

	@Override
	public synchronized void deleteColumnsInUnusedStorage() {
		unusedColumns.clear();
	}

	@Override
	public synchronized int traceHeader_getIndex(int r) throws Exception {
		// Header indexes live outside columns, so column_removeAll and moveColumnsToUnusedStorage
		// leave them untouched.
		return headerIndexes.getInt(r);
	}

	@Override
	public synchronized void traceHeader_setIndex(int r, int i) throws Exception {
		headerIndexes.putInt(r, i);
	}

	//------------------------------------------------------------------ values

	protected Column_Abstract column(int col) throws Exception {
		// Every typed put and get below goes through this bounds check. The row index is checked
		// by the column, not here.
		if(col < 0 || col >= columns.size()) {throw new Exception("Invalid column index " + col + " in table " + tableName);}
		return columns.get(col);
	}

	@Override public synchronized void putBool(int row, int col, boolean val) throws Exception {column(col).putBool(row, val);}
	@Override public synchronized boolean getBool(int row, int col) throws Exception {return column(col).getBool(row);}
	@Override public synchronized void putInt(int row, int col, int val) throws Exception {column(col).putInt(row, val);}
	@Override public synchronized int getInt(int row, int col) throws Exception {return column(col).getInt(row);}
	@Override public synchronized void putLong(int row, int col, long val) throws Exception {column(col).putLong(row, val);}
	@Override public synchronized long getLong(int row, int col) throws Exception {return column(col).getLong(row);}
	@Override public synchronized void putFloat(int row, int col, float val) throws Exception {column(col).putFloat(row, val);}
	@Override public synchronized float getFloat(int row, int col) throws Exception {return column(col).getFloat(row);}
	@Override public synchronized void putDouble(int row, int col, double val) throws Exception {column(col).putDouble(row, val);}
	@Override public synchronized double getDouble(int row, int col) throws Exception {return column(col).getDouble(row);}
	@Override public synchronized void putString(int row, int col, String val) throws Exception {column(col).putString(row, val);}
	@Override public synchronized String getString(int row, int col) throws Exception {return column(col).getString(row);}
	@Override public synchronized String getString(int row, int col, int maxLength) throws Exception {return column(col).getString(row, maxLength);}

	//------------------------------------------------------------------ columns

	/**
	 * Create an empty column for a type
	 */
	protected static Column_Abstract createColumn(String columnName, DataType type) throws Exception {
		// Short shares the int column and FloatIBM shares the float column. Text and any other
		// type get a text column.
		switch(type) {
			case Short:
			case Int: return new Column_Int(columnName);
			case Long: return new Column_Long(columnName);
			case Float:
			case FloatIBM: return new Column_Float(columnName);
			case Double: return new Column_Double(columnName);
			case Bool: return new Column_Bool(columnName);
			default: return new Column_Text(columnName);
		}
	}

	@Override
	public synchronized boolean column_exists(String columnName) throws Exception {
		return indexOf(columnName) >= 0;
	}

	protected int indexOf(String columnName) throws Exception {
		for(int c = 0; c < columns.size(); c++) {
			// Names match without regard to case, and the first match wins.
			if(columns.get(c).name().equalsIgnoreCase(columnName)) {return c;}
		}
		return -1;
	}

	/**
	 * Append a column, or return the index of the column that has this name already.
	 * A column of the same name and type set aside by moveColumnsToUnusedStorage is taken back.
	 */
	@Override
	public synchronized int column_append(String columnName, DataType type) throws Exception {
		try {
			int existing = indexOf(columnName);
			// An existing column of that name is returned whatever its type. For example, asking
			// for a Double column named like an Int column gives the Int column.
			if(existing >= 0) {return existing;}
			Column_Abstract column = null;
			for(int u = 0; u < unusedColumns.size(); u++) {
				Column_Abstract unused = unusedColumns.get(u);
				// The parked column's type is compared with the type of a freshly created column
				// for the request. The match therefore follows the column class createColumn
				// picks, not the requested type itself.
				if(unused.name().equalsIgnoreCase(columnName) && unused.type() == createColumn(columnName, type).type()) {
					column = unusedColumns.remove(u);
					break;
				}
			}
			if(column == null) {column = createColumn(columnName, type);}
			// New and reclaimed columns both go to the end of the list, and a reclaimed column
			// keeps its parked values.
			columns.add(column);
			return columns.size() - 1;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void column_copy_double(String sourceName, String targetName) throws Exception {
		try {
			int source = column_indexOfColumn(sourceName);
			// If a target column of that name exists it is reused whatever its type, so the copied
			// doubles are stored through that column's own conversion.
			int target = column_append(targetName, DataType.Double);
			for(int r = 0; r < rowCount; r++) {
				putDouble(r, target, getDouble(r, source));
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized int column_count() {
		return columns.size();
	}

	@Override
	public synchronized ArrayList<String> column_listOfNames() throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		for(Column_Abstract column : columns) {names.add(column.name());}
		return names;
	}

	@Override
	public synchronized String column_name(int index) throws Exception {
		return column(index).name();
	}

	@Override
	public synchronized DataType column_type(int index) throws Exception {
		return column(index).type();
	}

	@Override
	public synchronized int column_indexOfColumn(String columnName) throws Exception {
		int index = indexOf(columnName);
		if(index < 0) {
			Exception e = new Exception("Column " + columnName + " not found in table " + tableName);
			ExceptionMonitor.add(e);
			throw e;
		}
		return index;
	}

	@Override
	public synchronized void column_setToValue(int index, double value) throws Exception {
		Column_Abstract column = column(index);
		// Each of the rowCount rows is written through putDouble, so text or integer columns
		// convert the number themselves.
		for(int r = 0; r < rowCount; r++) {column.putDouble(r, value);}
	}

	@Override
	public synchronized void column_removeAll() throws Exception {
		columns.clear();
	}

	/**
	 * Widen a range by the values of a column
	 */
	@Override
	public synchronized void column_range(String columnName, Range_Double range_out) throws Exception {
		int col = column_indexOfColumn(columnName);
		// Each row's value is read as a double and widens range_out. With no rows, the range is
		// left as it was passed.
		for(int r = 0; r < rowCount; r++) {range_out.expandRange(getDouble(r, col));}
	}

	//------------------------------------------------------------------ rows

	@Override
	public synchronized void row_countset(int i) throws Exception {
		// Only the count changes. A negative count becomes 0; for example, -5 gives 0.
		rowCount = Math.max(0, i);
	}

	@Override
	public synchronized int row_count() {
		return rowCount;
	}

	@Override
	public synchronized void row_delete(int index) throws Exception {
		if(index < 0 || index >= rowCount) {throw new Exception("Invalid row index " + index + " in table " + tableName);}
		// Removing the index from each column and from headerIndexes shifts all later rows down by
		// one. For example, deleting row 2 of 5 makes old row 3 the new row 2.
		for(Column_Abstract column : columns) {column.remove(index);}
		headerIndexes.remove(index);
		rowCount--;
	}

	/**
	 * Set every value of a row to the column's empty value
	 */
	@Override
	public synchronized void row_clearRowValues(int index) throws Exception {
		for(Column_Abstract column : columns) {
			switch(column.type()) {
				case Text: column.putString(index, ""); break;
				case Bool: column.putBool(index, false); break;
				case Short:
				case Int:
				// Integer kinds get -999999 through putLong, and the remaining numeric kinds get
				// -999999.0 through putDouble.
				case Long: column.putLong(index, -999999); break;
				default: column.putDouble(index, -999999.0); break;
			}
		}
	}

	/**
	 * Add a row
	 * @return index of the new row
	 */
	@Override
	public synchronized int row_increment() throws Exception {
		// The new row at index rowCount is filled before the count grows. With rowCount 3, this
		// clears row 3, returns 3 and leaves rowCount at 4.
		row_clearRowValues(rowCount);
		return rowCount++;
	}

	/**
	 * Remove every row; the columns stay.
	 * @param keepColumns True keeps the columns' storage, false gives each column new, empty storage
	 */
	@Override
	public synchronized void row_clear(boolean keepColumns) throws Exception {
		rowCount = 0;
		if(keepColumns) {return;}
		for(int c = 0; c < columns.size(); c++) {
			Column_Abstract column = columns.get(c);
			// Each column is replaced by an empty one of the same name and type at the same index,
			// so column indexes held by callers stay valid.
			columns.set(c, createColumn(column.name(), column.type()));
		}
		headerIndexes = new Column_Int();
	}

	//------------------------------------------------------------------ files

	/**
	 * Save name, row count and columns in a binary file
	 */
	@Override
	public synchronized void saveBinary(String path) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			// Truncating first stops bytes of a longer earlier file from trailing the new content.
			file.setLength(0);
			file.writeInt(BINARY_MAGIC);
			file.writeInt(BINARY_VERSION);
			file.writeUTF(tableName);
			file.writeInt(rowCount);
			file.writeInt(columns.size());
			for(Column_Abstract column : columns) {
				// Each column is preceded by its type description, which readBinary turns back
				// into a column through createColumn.
				file.writeUTF(column.type().Description);
				column.save(file);
			}
			// The inherited modified flag is cleared only after every column has been written.
			modified = false;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Replace the table by one saved by saveBinary
	 */
	@Override
	public synchronized void readBinary(String path) throws Exception {
		try {
			if(!new File(path).isFile()) {throw new Exception("Table file not found: " + path);}
			try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
				if(file.readInt() != BINARY_MAGIC) {throw new Exception("Not a table file: " + path);}
				if(file.readInt() != BINARY_VERSION) {throw new Exception("Unknown table file version: " + path);}
				String name = file.readUTF();
				int rows = file.readInt();
				int count = file.readInt();
				// Columns are read into a local list, and the fields are replaced only after all
				// of them succeed. A failing read therefore leaves the table as it was.
				ArrayList<Column_Abstract> read = new ArrayList<Column_Abstract>();
				for(int c = 0; c < count; c++) {
					DataType type = DataType.typeFromDescription(file.readUTF());
					if(type == null) {throw new Exception("Unknown column type in " + path);}
					// The column is created under the name "column" before its own data is read
					// from the file.
					Column_Abstract column = createColumn("column", type);
					column.read(file);
					read.add(column);
				}
				tableName = name;
				rowCount = rows;
				columns = read;
				// Parked columns and header indexes belong to the replaced table, so both are
				// reset.
				unusedColumns.clear();
				headerIndexes = new Column_Int();
				modified = false;
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}
}
