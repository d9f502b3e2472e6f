/*
 * Stores one fixed-size record per trace in a data file and describes the records in a separate
 * header file, so tables larger than memory are handled one section of rows at a time. Every get
 * and put goes through position, which loads the section holding the row through loadSection;
 * loadSection first writes a changed section back through saveCurrentSection. Appending builds
 * whole records in a buffer and writes them after the last row. The header file, with the row
 * count and layout, is rewritten only by create, column_append, expandTableMemory and
 * finishedAppending, so finishedAppending must follow appends. Ensembles and tables are filled
 * from rows, and values flow back through each trace header's stored row index.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A trace table too large for memory, kept in two files of its folder: the header (name + ".tth": row count,
 * row layout, columns) and the rows (name + ".ttd": fixed-size records, one per row). Each row has a slot per
 * column, 4 bytes (Short, Int, Float, FloatIBM, Bool) or 8 bytes (Long, Double), and free bytes reserved
 * for columns added later. One section of rows is held in memory; reading or writing a row outside it writes
 * the section back (when changed) and reads the one holding the row.
 */
public class TraceTable_Huge implements ITraceTable {

	/**
	 * readHeader checks these as the first two ints of the header file.
	 */
	protected static final int MAGIC = 0x54544831;
	protected static final int VERSION = 1;
	protected static final String HEADER_SUFFIX = ".tth";
	protected static final String DATA_SUFFIX = ".ttd";
	/** Bytes of the section held in memory */
	protected static final long SECTION_BYTES = 32L << 20;
	/** Value written where a row has no value for a column */
	protected static final int MISSING = -999999;

	/**
	 * After setLocation, folder ends in a separator. Both file names are built from folder and
	 * tableName.
	 */
	protected String folder;
	protected String tableName;
	protected long rowCount = 0;
	/**
	 * rowBytes is the full record length in the data file, and usedBytes is the part taken by
	 * columns. The difference is free room that column_append fills, 4 or 8 bytes per column.
	 */
	protected int rowBytes = 0;
	protected int usedBytes = 0;
	/**
	 * names, types and offsets are parallel lists: entry c gives column c's name, its type and its
	 * starting byte within a record.
	 */
	protected final ArrayList<String> names = new ArrayList<String>();
	protected final ArrayList<DataType> types = new ArrayList<DataType>();
	protected final ArrayList<Integer> offsets = new ArrayList<Integer>();

	/**
	 * Opened lazily by file(), and closed by expandTableMemory and finishedAppending.
	 */
	protected RandomAccessFile dataFile;
	/**
	 * The section holds rows sectionStart through sectionStart + sectionCount - 1. sectionChanged
	 * marks that the buffer differs from the file and must be written before another section is
	 * loaded.
	 */
	protected int sectionRows = 1;
	protected ByteBuffer section;
	protected long sectionStart = 0;
	protected int sectionCount = 0;
	protected boolean sectionChanged = false;

	/**
	 * Open a table written before
	 * @param path Folder of the table
	 * @param name Name of the table
	 * @throws Exception No table of that name in the folder, or unreadable
	 */
	public TraceTable_Huge(String path, String name) throws Exception {
		try {
			// Opening reads only the header; rows are read on first access.
			setLocation(path, name);
			readHeader();
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Create an empty table (replacing one of the same name) whose columns are the ensemble's header entries
	 * of this table name
	 * @param path Folder of the table
	 * @param name Name of the table, and of its entries in the ensemble's dictionary
	 * @param template Ensemble whose dictionary lists the columns
	 * @param extraColumns Free 4-byte slots reserved in each row for columns added later
	 */
	public TraceTable_Huge(String path, String name, Ensemble template, int extraColumns) throws Exception {
		try {
			setLocation(path, name);
			// Columns come from the dictionary entries listed under this table's name, each with
			// its preferred type.
			EnsembleHeaderDictionary dictionary = template.dictionary();
			ArrayList<String> columnNames = new ArrayList<String>();
			ArrayList<DataType> columnTypes = new ArrayList<DataType>();
			for(String columnName : dictionary.getListOfColumnNames(name)) {
				columnNames.add(columnName);
				columnTypes.add(dictionary.getPreferredType(name, columnName));
			}
			create(columnNames, columnTypes, extraColumns);
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Create an empty table (replacing one of the same name) with the columns of a table
	 * @param path Folder of the table
	 * @param name Name of the table
	 * @param template Table whose columns (but text ones) the trace table gets
	 * @param extraColumns Free 4-byte slots reserved in each row for columns added later
	 */
	public TraceTable_Huge(String path, String name, Table_Abstract template, int extraColumns) throws Exception {
		try {
			setLocation(path, name);
			ArrayList<String> columnNames = new ArrayList<String>();
			ArrayList<DataType> columnTypes = new ArrayList<DataType>();
			// Every column of the template is passed on, and create then drops the text ones.
			for(int c = 0; c < template.column_count(); c++) {
				columnNames.add(template.column_name(c));
				columnTypes.add(template.column_type(c));
			}
			create(columnNames, columnTypes, extraColumns);
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void setLocation(String path, String name) {
		// A path already ending in the platform separator or "/" is kept as it is; otherwise the
		// platform separator is appended.
		folder = path.endsWith(File.separator) || path.endsWith("/") ? path : path + File.separator;
		tableName = name;
	}

	protected String headerFileName() {
		return folder + tableName + HEADER_SUFFIX;
	}

	protected String dataFileName() {
		return folder + tableName + DATA_SUFFIX;
	}

	protected static int width(DataType type) {
		// Long and Double take 8 bytes and every other type takes 4.
		return (type == DataType.Long || type == DataType.Double) ? 8 : 4;
	}

	protected void create(ArrayList<String> columnNames, ArrayList<DataType> columnTypes, int extraColumns) throws Exception {
		HashSet<String> seen = new HashSet<String>();
		// Offsets follow column order. For example, Int A, Long B and Float C get offsets 0, 4 and
		// 12 and usedBytes 16, and two extra columns then make rowBytes 24.
		for(int c = 0; c < columnNames.size(); c++) {
			DataType type = columnTypes.get(c);
			//text has no fixed size: a trace table holds no text columns
			if(type == null || type == DataType.Text) {continue;}
			// A name repeated with different case is skipped, and the first one is kept.
			if(!seen.add(columnNames.get(c).toLowerCase())) {continue;}
			names.add(columnNames.get(c));
			types.add(type);
			offsets.add(usedBytes);
			usedBytes += width(type);
		}
		rowBytes = usedBytes + 4 * Math.max(0, extraColumns);
		rowCount = 0;
		updateSectionRows();
		// The old data file is deleted, and the reopened one is truncated by setLength(0), so it
		// is empty even if the delete fails.
		new File(dataFileName()).delete();
		file().setLength(0);
		// The header is written at once so the empty table can be reopened by name.
		writeHeader();
	}

	protected void updateSectionRows() {
		// As many rows as fit in SECTION_BYTES, which is 32 MiB. With rowBytes 24, that is
		// 33554432 / 24 = 1398101 rows. There is at least one row even when a single record
		// exceeds that size.
		sectionRows = (int)Math.max(1, SECTION_BYTES / Math.max(1, rowBytes));
		// Dropping the buffer discards unsaved changes, so callers write the section first
		// whenever it may hold changes.
		section = null;
		sectionCount = 0;
	}

	protected void readHeader() throws Exception {
		File file = new File(headerFileName());
		if(!file.isFile()) {throw new Exception("Trace table not found: " + headerFileName());}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			// The layout must match writeHeader field by field: magic, version, row count,
			// rowBytes, usedBytes and column count, then the name, type description and offset of
			// each column.
			if(in.readInt() != MAGIC) {throw new Exception("Not a trace table: " + headerFileName());}
			if(in.readInt() != VERSION) {throw new Exception("Unknown trace table version: " + headerFileName());}
			rowCount = in.readLong();
			rowBytes = in.readInt();
			usedBytes = in.readInt();
			int count = in.readInt();
			names.clear();
			types.clear();
			offsets.clear();
			for(int c = 0; c < count; c++) {
				names.add(in.readUTF());
				DataType type = DataType.typeFromDescription(in.readUTF());
				// A type description that DataType does not know stops the read.
				if(type == null) {throw new Exception("Unknown column type in " + headerFileName());}
				types.add(type);
				offsets.add(in.readInt());
			}
		}
		// The section size is recomputed from the rowBytes just read.
		updateSectionRows();
	}

	protected void writeHeader() throws Exception {
		// The whole header file is rewritten each time, so it records the row count and columns
		// held at the moment of the call.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(headerFileName())))) {
			out.writeInt(MAGIC);
			out.writeInt(VERSION);
			out.writeLong(rowCount);
			out.writeInt(rowBytes);
			out.writeInt(usedBytes);
			out.writeInt(names.size());
			for(int c = 0; c < names.size(); c++) {
				out.writeUTF(names.get(c));
				out.writeUTF(types.get(c).Description);
				out.writeInt(offsets.get(c));
			}
		}
	}

	protected RandomAccessFile file() throws Exception {
		// The file is reopened after a close, so the table stays usable after finishedAppending or
		// expandTableMemory.
		if(dataFile == null) {dataFile = new RandomAccessFile(dataFileName(), "rw");}
		return dataFile;
	}

	//------------------------------------------------------------------ layout

	@Override
	public String path() {
		return folder;
	}

	public String name() {
		return tableName;
	}

	@Override
	public synchronized long rowCount() {
		return rowCount;
	}

	@Override
	public synchronized int sectionRowCount() {
		return sectionRows;
	}

	@Override
	public synchronized int column_count() {
		return names.size();
	}

	protected int indexOf(String columnName) {
		for(int c = 0; c < names.size(); c++) {
			if(names.get(c).equalsIgnoreCase(columnName)) {return c;}
		}
		return -1;
	}

	@Override
	public synchronized boolean column_exists(String columnName) {
		return indexOf(columnName) >= 0;
	}

	@Override
	public synchronized int column_indexOfColumn(String columnName) throws Exception {
		int index = indexOf(columnName);
		if(index < 0) {
			Exception e = new Exception("Column " + columnName + " not found in trace table " + tableName);
			ExceptionMonitor.add(e);
			throw e;
		}
		return index;
	}

	protected void checkColumn(int index) throws Exception {
		if(index < 0 || index >= names.size()) {throw new Exception("Invalid column index " + index + " in trace table " + tableName);}
	}

	@Override
	public synchronized String column_name(int index) throws Exception {
		checkColumn(index);
		return names.get(index);
	}

	@Override
	public synchronized DataType column_type(int index) throws Exception {
		checkColumn(index);
		return types.get(index);
	}

	@Override
	public synchronized ArrayList<String> columns() {
		return new ArrayList<String>(names);
	}

	@Override
	public synchronized ArrayList<String> columns(String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		for(String columnName : names) {
			// Prefix matching ignores case. An empty prefix matches every column, and a prefix
			// longer than a name matches none.
			if(columnName.regionMatches(true, 0, prefix, 0, prefix.length())) {list.add(columnName);}
		}
		return list;
	}

	@Override
	public synchronized boolean needToExpandTableMemory(DataType type) {
		// Compares the free bytes with the type's width. With rowBytes 24 and usedBytes 16, a Long
		// fits in the 8 free bytes, but a second Long would not.
		return rowBytes - usedBytes < width(type);
	}

	@Override
	public synchronized int column_append(String columnName, DataType type) throws Exception {
		try {
			int existing = indexOf(columnName);
			if(existing >= 0) {return existing;}
			// Text is refused because a record holds only fixed-size slots.
			if(type == DataType.Text) {throw new Exception("A trace table holds no text column: " + columnName);}
			if(needToExpandTableMemory(type)) {throw new Exception("No free column slot in trace table " + tableName + " for " + columnName);}
			// The new column takes the next free bytes. Rows written by appendEnsemble,
			// appendTable or expandTableMemory hold zero bytes there, because those start from
			// zeroed buffers, so such rows read 0 in the new column.
			names.add(columnName);
			types.add(type);
			offsets.add(usedBytes);
			usedBytes += width(type);
			// The header is rewritten at once so the new layout is kept even without
			// finishedAppending.
			writeHeader();
			return names.size() - 1;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Rewrite the rows with room for more columns
	 * @param extraColumns Free 4-byte slots each row gets on top of the used ones
	 */
	public synchronized void expandTableMemory(int extraColumns) throws Exception {
		try {
			// The held section is written first, because the rows are copied from the file.
			saveCurrentSection();
			// The new record keeps every used byte and adds 4 bytes per extra column, so 0 shrinks
			// it to exactly the used bytes. An unchanged size returns without copying.
			int newRowBytes = usedBytes + 4 * Math.max(0, extraColumns);
			if(newRowBytes == rowBytes) {return;}
			File temp = new File(dataFileName() + ".tmp");
			// The chunk size is based on the larger record, so both buffers stay within
			// SECTION_BYTES.
			int chunkRows = (int)Math.max(1, SECTION_BYTES / Math.max(1, Math.max(rowBytes, newRowBytes)));
			byte[] in = new byte[chunkRows * rowBytes];
			byte[] out = new byte[chunkRows * newRowBytes];
			// Each row copies the shorter of the two record lengths into a zeroed output record.
			// For example, growing from 24 to 32 bytes copies 24 bytes and leaves the last 8 zero.
			int copyBytes = Math.min(rowBytes, newRowBytes);
			try (RandomAccessFile target = new RandomAccessFile(temp, "rw")) {
				target.setLength(0);
				RandomAccessFile source = file();
				source.seek(0);
				for(long start = 0; start < rowCount; start += chunkRows) {
					int n = (int)Math.min(chunkRows, rowCount - start);
					source.readFully(in, 0, n * rowBytes);
					java.util.Arrays.fill(out, (byte)0);
					for(int r = 0; r < n; r++) {System.arraycopy(in, r * rowBytes, out, r * newRowBytes, copyBytes);}
					target.write(out, 0, n * newRowBytes);
				}
			}
			// The data file must be closed before it can be deleted and replaced by the temporary
			// file; file() reopens it on the next access.
			dataFile.close();
			dataFile = null;
			File data = new File(dataFileName());
			if(!data.delete() || !temp.renameTo(data)) {throw new Exception("Can't replace " + dataFileName());}
			// rowBytes changes only after the replacement succeeds. The section, laid out for the
			// old record length, is dropped.
			rowBytes = newRowBytes;
			updateSectionRows();
			writeHeader();
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	//------------------------------------------------------------------ sections

	/**
	 * Position of a value in the section holding its row, loading that section when needed
	 */
	protected int position(long row, int column) throws Exception {
		checkColumn(column);
		// Rows at or beyond rowCount throw, so a row must be appended before it can be read or
		// written.
		if(row < 0 || row >= rowCount) {throw new Exception("Row " + row + " out of range in trace table " + tableName);}
		if(section == null || row < sectionStart || row >= sectionStart + sectionCount) {loadSection(row);}
		// The byte index within the section is (row - sectionStart) * rowBytes plus the column
		// offset. For example, rowBytes 24, sectionStart 1398101, row 1398103 and offset 4 give 2
		// * 24 + 4 = 52.
		return (int)(row - sectionStart) * rowBytes + offsets.get(column);
	}

	protected void loadSection(long row) throws Exception {
		// A changed section is written back before the buffer is reused.
		saveCurrentSection();
		// Sections start at multiples of sectionRows. For example, with sectionRows 1398101 and
		// rowCount 2000000, row 1500000 loads the last, shorter section: 601899 rows from row
		// 1398101.
		long start = (row / sectionRows) * sectionRows;
		int count = (int)Math.min(sectionRows, rowCount - start);
		// The buffer is kept when it is large enough, so a shorter last section is read into the
		// start of the existing one.
		if(section == null || section.capacity() < count * rowBytes) {section = ByteBuffer.allocate(count * rowBytes);}
		RandomAccessFile f = file();
		f.seek(start * rowBytes);
		f.readFully(section.array(), 0, count * rowBytes);
		sectionStart = start;
		sectionCount = count;
	}

	@Override
	public synchronized void saveCurrentSection() throws Exception {
		try {
			// Nothing is written when no section is held or the held one is unchanged.
			if(section == null || !sectionChanged) {return;}
			RandomAccessFile f = file();
			f.seek(sectionStart * rowBytes);
			f.write(section.array(), 0, sectionCount * rowBytes);
			sectionChanged = false;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	//------------------------------------------------------------------ values

	@Override
	public synchronized int getInt(long row, int column) throws Exception {
		int p = position(row, column);
		switch(types.get(column)) {
			case Float:
			// Float kinds are rounded, so 2.5 gives 3 and -2.5 gives -2. Long is cast, keeping its
			// low 32 bits, and Double is rounded. Other kinds are stored as 4-byte ints.
			case FloatIBM: return Math.round(section.getFloat(p));
			case Long: return (int)section.getLong(p);
			case Double: return (int)Math.round(section.getDouble(p));
			default: return section.getInt(p);
		}
	}

	@Override
	public synchronized long getLong(long row, int column) throws Exception {
		int p = position(row, column);
		switch(types.get(column)) {
			case Float:
			// The float is widened to double so that the rounded result is a long.
			case FloatIBM: return Math.round((double)section.getFloat(p));
			case Long: return section.getLong(p);
			case Double: return Math.round(section.getDouble(p));
			default: return section.getInt(p);
		}
	}

	@Override
	public synchronized float getFloat(long row, int column) throws Exception {
		// The value is read as a double and narrowed, so large Long or precise Double values can
		// lose digits.
		return (float)getDouble(row, column);
	}

	public synchronized double getDouble(long row, int column) throws Exception {
		int p = position(row, column);
		switch(types.get(column)) {
			case Float:
			case FloatIBM: return section.getFloat(p);
			case Long: return section.getLong(p);
			case Double: return section.getDouble(p);
			default: return section.getInt(p);
		}
	}

	@Override
	public synchronized String getString(long row, int column) throws Exception {
		// column_type checks the index before the typed read, and the text shows the value in its
		// stored kind.
		switch(column_type(column)) {
			case Float:
			case FloatIBM: return Float.toString(getFloat(row, column));
			case Long: return Long.toString(getLong(row, column));
			case Double: return Double.toString(getDouble(row, column));
			default: return Integer.toString(getInt(row, column));
		}
	}

	@Override
	public synchronized void putInt(long row, int column, int value) throws Exception {
		// Goes through putLong, so the column's kind decides the conversion.
		putLong(row, column, value);
	}

	@Override
	public synchronized void putLong(long row, int column, long value) throws Exception {
		int p = position(row, column);
		switch(types.get(column)) {
			case Float:
			case FloatIBM: section.putFloat(p, value); break;
			case Long: section.putLong(p, value); break;
			case Double: section.putDouble(p, value); break;
			// 4-byte integer kinds keep only the low 32 bits of the long, and Float kinds store
			// the nearest float.
			default: section.putInt(p, (int)value); break;
		}
		// Marks the section so that saveCurrentSection or the next loadSection writes it.
		sectionChanged = true;
	}

	@Override
	public synchronized void putFloat(long row, int column, float value) throws Exception {
		// The float is widened to double and stored by putValue, so integer kinds round it.
		putDouble(row, column, value);
	}

	public synchronized void putDouble(long row, int column, double value) throws Exception {
		int p = position(row, column);
		putValue(section, p, types.get(column), value);
		sectionChanged = true;
	}

	@Override
	public synchronized void setColumnValue(int column, float value) throws Exception {
		try {
			// Rows are visited in order, so sections load one after another, and each changed one
			// is written when the next loads. The last one is saved here.
			for(long row = 0; row < rowCount; row++) {putFloat(row, column, value);}
			saveCurrentSection();
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	//------------------------------------------------------------------ appending

	/** Open the rows file for appending */
	public synchronized void createAppender() throws Exception {
		// Only opens the rows file; writeRows seeks to the end itself.
		file();
	}

	/** Place the rows file at the end of the rows */
	public synchronized void seekToEnd() throws Exception {
		// Moves the file pointer to byte rowCount * rowBytes, just past the last row.
		file().seek(rowCount * rowBytes);
	}

	/**
	 * Write the header and close the rows file; the table can still be used (the file opens again)
	 * @param logger Told the row count, when not null
	 */
	public synchronized void finishedAppending(Logger logger) throws Exception {
		try {
			// The section is saved and the header rewritten with the current row count before the
			// file is closed.
			saveCurrentSection();
			writeHeader();
			if(dataFile != null) {
				dataFile.close();
				dataFile = null;
			}
			// The section is dropped, so the next access reopens the file and loads the section
			// again.
			section = null;
			sectionCount = 0;
			if(logger != null) {logger.log(Level.INFO, "Trace table " + tableName + ": " + rowCount + " rows");}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void putValue(ByteBuffer rows, int position, DataType type, double value) {
		switch(type) {
			case Float:
			case FloatIBM: rows.putFloat(position, (float)value); break;
			// Long and the 4-byte integer kinds round the double; for example, 2.6 is stored as 3
			// there and as 2.6f in Float kinds.
			case Long: rows.putLong(position, Math.round(value)); break;
			case Double: rows.putDouble(position, value); break;
			default: rows.putInt(position, (int)Math.round(value)); break;
		}
	}

	protected void writeRows(ByteBuffer rows, int count) throws Exception {
		// The held section is written and dropped, because its row count came from the old
		// rowCount and would leave out the new rows.
		saveCurrentSection();
		section = null;
		sectionCount = 0;
		RandomAccessFile f = file();
		// Rows go after the last row. rowCount grows, but the header file keeps the old count
		// until writeHeader runs.
		f.seek(rowCount * rowBytes);
		f.write(rows.array(), 0, count * rowBytes);
		rowCount += count;
	}

	/**
	 * Append a row per trace, filled from the header entries of this table's name
	 * @return Number of rows appended
	 */
	public synchronized int appendEnsemble(Ensemble ensemble) throws Exception {
		try {
			int count = ensemble.traceCount();
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// Holds the dictionary entry of each column under this table's name, or -1 when the
			// ensemble lacks it.
			int[] entries = new int[names.size()];
			for(int c = 0; c < names.size(); c++) {
				entries[c] = dictionary.containsEntry(tableName, names.get(c)) ? dictionary.getEntryIndex(tableName, names.get(c)) : -1;
			}
			// ByteBuffer.allocate starts zeroed, so each record's free bytes are zero.
			ByteBuffer rows = ByteBuffer.allocate(count * rowBytes);
			for(int t = 0; t < count; t++) {
				Column_Abstract header = ensemble.trace(t).header();
				for(int c = 0; c < names.size(); c++) {
					int p = t * rowBytes + offsets.get(c);
					DataType type = types.get(c);
					// Columns without an entry get MISSING in their own kind. Long values are
					// copied as longs to keep all 64 bits, and the others go through a double.
					if(entries[c] < 0) {putValue(rows, p, type, MISSING);}
					else if(type == DataType.Long) {rows.putLong(p, header.getLong(entries[c]));}
					else {putValue(rows, p, type, header.getDouble(entries[c]));}
				}
			}
			// All records are written as one block after the existing rows.
			writeRows(rows, count);
			return count;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Append the rows of a table, taking the columns of the same name
	 * @return Number of rows appended
	 */
	public synchronized int appendTable(Table_Abstract table) throws Exception {
		try {
			int count = table.row_count();
			int[] source = new int[names.size()];
			for(int c = 0; c < names.size(); c++) {
				// Columns are matched by name through the source table's own lookup, and unmatched
				// columns get MISSING below.
				source[c] = table.column_exists(names.get(c)) ? table.column_indexOfColumn(names.get(c)) : -1;
			}
			ByteBuffer rows = ByteBuffer.allocate(count * rowBytes);
			for(int r = 0; r < count; r++) {
				for(int c = 0; c < names.size(); c++) {
					int p = r * rowBytes + offsets.get(c);
					DataType type = types.get(c);
					if(source[c] < 0) {putValue(rows, p, type, MISSING);}
					else if(type == DataType.Long) {rows.putLong(p, table.getLong(r, source[c]));}
					else {putValue(rows, p, type, table.getDouble(r, source[c]));}
				}
			}
			writeRows(rows, count);
			return count;
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	//------------------------------------------------------------------ ensembles and tables

	/**
	 * Header entries of this table's columns in the ensemble's dictionary, added when missing
	 */
	protected int[] prepareEntries(Ensemble ensemble) throws Exception {
		int[] entries = new int[names.size()];
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		for(int c = 0; c < names.size(); c++) {
			// addEntry returns each column's entry and adds it when missing, so entries[c] pairs
			// with column c.
			entries[c] = dictionary.addEntry(tableName, names.get(c), types.get(c));
		}
		return entries;
	}

	/**
	 * Copy a row's values into a trace header, which then remembers the row
	 */
	protected void copyRow(Column_Abstract header, int[] entries, long row) throws Exception {
		// Each value is copied in its own kind, and the 4-byte integer kinds use putInt.
		for(int c = 0; c < names.size(); c++) {
			switch(types.get(c)) {
				case Long: header.putLong(entries[c], getLong(row, c)); break;
				case Double: header.putDouble(entries[c], getDouble(row, c)); break;
				case Float:
				case FloatIBM: header.putFloat(entries[c], getFloat(row, c)); break;
				default: header.putInt(entries[c], getInt(row, c)); break;
			}
		}
		// The row is stored as the trace's header index, cast to int, and fillEnsembleHeaders and
		// mergeHeaderValue use it to find the row again.
		header.traceHeader_setIndex((int)row);
	}

	/**
	 * Add a trace holding the row's values
	 */
	protected void addTrace(Ensemble ensemble, int[] entries, long row) throws Exception {
		copyRow(ensemble.addTrace().header(), entries, row);
	}

	@Override
	public synchronized void fillEnsembleHeaders(Ensemble ensemble) throws Exception {
		try {
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int rowEntry = -1;
			// The row column is searched before prepareEntries runs, because afterwards every Long
			// column would have an entry. The first Long column the dictionary already holds wins.
			for(int c = 0; c < names.size() && rowEntry < 0; c++) {
				if(types.get(c) == DataType.Long && dictionary.containsEntry(tableName, names.get(c))) {
					rowEntry = dictionary.getEntryIndex(tableName, names.get(c));
				}
			}
			int[] entries = prepareEntries(ensemble);
			for(int t = 0; t < ensemble.traceCount(); t++) {
				Column_Abstract header = ensemble.trace(t).header();
				// Without such a column, the header index set by copyRow gives the row.
				long row = rowEntry >= 0 ? header.getLong(rowEntry) : header.traceHeader_getIndex();
				copyRow(header, entries, row);
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void populateEnsemble(Ensemble ensemble, Column_Long rows, int count) throws Exception {
		try {
			int[] entries = prepareEntries(ensemble);
			// Uses the first count row numbers of rows, in order. A row out of range throws from
			// position, and the traces added before it remain.
			for(int i = 0; i < count; i++) {addTrace(ensemble, entries, rows.getLong(i));}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void populateEnsemble(Ensemble ensemble, long startRow, int count) throws Exception {
		try {
			int[] entries = prepareEntries(ensemble);
			// The range is clipped to the table; for example, startRow -10 with count 20 adds rows
			// 0 to 9.
			long end = Math.min(rowCount, startRow + count);
			for(long row = Math.max(0, startRow); row < end; row++) {addTrace(ensemble, entries, row);}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue) throws Exception {
		try {
			int column = column_indexOfColumn(columnName);
			int[] entries = prepareEntries(ensemble);
			for(long row = 0; row < rowCount; row++) {
				int value = getInt(row, column);
				// Both bounds are inclusive. Values are read with getInt, so float columns are
				// compared after rounding.
				if(value >= minValue && value <= maxValue) {addTrace(ensemble, entries, row);}
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void populateEnsemble(Ensemble ensemble, String columnName, List<Integer> values) throws Exception {
		try {
			int column = column_indexOfColumn(columnName);
			// A set keeps each row's check quick, and duplicate values change nothing.
			HashSet<Integer> wanted = new HashSet<Integer>(values);
			int[] entries = prepareEntries(ensemble);
			for(long row = 0; row < rowCount; row++) {
				if(wanted.contains(getInt(row, column))) {addTrace(ensemble, entries, row);}
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue,
			String condiColumnName, int condiMinValue, int condiMaxValue) throws Exception {
		try {
			int column = column_indexOfColumn(columnName);
			int condiColumn = column_indexOfColumn(condiColumnName);
			int[] entries = prepareEntries(ensemble);
			for(long row = 0; row < rowCount; row++) {
				int value = getInt(row, column);
				// The condition column is read only for rows whose first value is in range.
				if(value < minValue || value > maxValue) {continue;}
				int condiValue = getInt(row, condiColumn);
				if(condiValue >= condiMinValue && condiValue <= condiMaxValue) {addTrace(ensemble, entries, row);}
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void populateTable(Table_Abstract table, long startRow, int count) throws Exception {
		try {
			int[] target = new int[names.size()];
			// Columns are appended to the table in this table's order, and a column of the same
			// name already in the table is reused.
			for(int c = 0; c < names.size(); c++) {target[c] = table.column_append(names.get(c), types.get(c));}
			long end = Math.min(rowCount, startRow + count);
			for(long row = Math.max(0, startRow); row < end; row++) {
				// row_increment gives each copied row a new index in the table.
				int r = table.row_increment();
				for(int c = 0; c < names.size(); c++) {
					switch(types.get(c)) {
						case Long: table.putLong(r, target[c], getLong(row, c)); break;
						case Double: table.putDouble(r, target[c], getDouble(row, c)); break;
						case Float:
						case FloatIBM: table.putFloat(r, target[c], getFloat(row, c)); break;
						default: table.putInt(r, target[c], getInt(row, c)); break;
					}
				}
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	@Override
	public synchronized void mergeHeaderValue(Ensemble ensemble, String columnName) throws Exception {
		try {
			int column = column_indexOfColumn(columnName);
			// Looks up the ensemble's entry for this column under this table's name.
			int entry = ensemble.dictionary().getEntryIndex(tableName, columnName);
			for(int t = 0; t < ensemble.traceCount(); t++) {
				Column_Abstract header = ensemble.trace(t).header();
				// Each trace's header index, set by copyRow, selects the row to write.
				long row = header.traceHeader_getIndex();
				if(types.get(column) == DataType.Long) {putLong(row, column, header.getLong(entry));}
				else {putDouble(row, column, header.getDouble(entry));}
			}
			// The last changed section is written before returning.
			saveCurrentSection();
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}
}
