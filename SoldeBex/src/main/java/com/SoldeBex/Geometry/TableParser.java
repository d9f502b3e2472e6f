package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a table (shots, receivers, ...) from the trace headers of ensembles: one row per ID, the ID being the
 * table's ID column. The headers of the table's name give the columns. A trace whose ID has a row already and
 * whose values differ from the row's by more than the tolerance makes a conflict.
 */
public class TableParser {

	/** Positions of a moving (marine) spread: values are compared within half the spacing */
	public boolean marineMode = false;
	/**
	 * Read only in marine mode, where the tolerance is half of it; a spacing of 25 gives 12.5.
	 */
	public double marineSpacing = 1.0;
	/** A row takes the mean of the values of all traces of its ID, instead of those of the first */
	public boolean mergeMode = false;

	/** Difference beyond which values of one ID conflict (outside marine mode) */
	protected static final double TOLERANCE = 0.5;

	// flow flags of the mapper and conflict loops: they run to their end while loopFlag is off and modeFlag on
	private static boolean loopFlag = false;
	private static boolean modeFlag = true;

	protected Table_Abstract table;
	/**
	 * ID value to table row; rows without an ID column are never entered.
	 */
	protected HashMap<Integer, Integer> rowOfId = new HashMap<Integer, Integer>();
	/**
	 * Traces merged into each row, indexed by table row, so it must grow by one with every
	 * appended row.
	 */
	protected ArrayList<Integer> traceCounts = new ArrayList<Integer>();
	protected HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<TableParserConflict>();
	/**
	 * Traces of earlier ensembles, so trace positions stay unique across ensembles.
	 */
	protected long tracesHandled = 0;

	public static boolean isLoopFlagSet() {
		return loopFlag;
	}

	public static boolean isModeFlagSet() {
		return modeFlag;
	}

	/**
	 * Parse into an emptied table
	 */
	public TableParser(Table_Abstract table) {
		this(table, true);
	}

	/**
	 * @param table Table to fill
	 * @param clear True empties the table first; false keeps its rows, which later traces of their ID join
	 */
	public TableParser(Table_Abstract table, boolean clear) {
		this.table = table;
		try {
			if(clear) {
				table.row_clear(false);
				return;
			}
			// Each kept row counts as one trace, so a merged mean weighs it like a single trace.
			// This runs before the ID check to keep traceCounts aligned with the rows even without
			// an ID column.
			for(int r = 0; r < table.row_count(); r++) {traceCounts.add(1);}
			if(!table.column_exists(table.idColumnName())) {return;}
			int idColumn = table.column_indexOfColumn(table.idColumnName());
			for(int r = 0; r < table.row_count(); r++) {rowOfId.put(table.getInt(r, idColumn), r);}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}

	/** The conflicts found, by ID */
	public HashMap_Integers<TableParserConflict> conflicts() {
		return conflicts;
	}

	/** Number of IDs whose traces conflict */
	public int totalConflicts() {
		return conflicts.size();
	}

	protected double tolerance() {
		return marineMode ? 0.5 * marineSpacing : TOLERANCE;
	}

	/**
	 * Add the ensemble's traces to the table
	 */
	public void handleEnsemble(Ensemble ensemble) throws Exception {
		try {
			String name = table.name();
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			ArrayList<String> names = dictionary.getListOfColumnNames(name);
			int count = names.size();
			// With no headers for this table nothing is added, and tracesHandled does not advance.
			if(count < 1) {return;}
			int[] entries = new int[count];
			int[] columns = new int[count];
			DataType[] types = new DataType[count];
			int idPosition = -1;
			String idName = table.idColumnName();
			for(int c = 0; c < count; c++) {
				types[c] = dictionary.getPreferredType(name, names.get(c));
				entries[c] = dictionary.getEntryIndex(name, names.get(c));
				columns[c] = table.column_append(names.get(c), types[c]);
				if(names.get(c).equalsIgnoreCase(idName)) {idPosition = c;}
			}
			for(int t = 0; t < ensemble.traceCount(); t++) {
				Column_Abstract header = ensemble.trace(t).header();
				long position = tracesHandled + t;
				// Without an ID header every trace makes a new row.
				Integer row = idPosition < 0 ? null : rowOfId.get(header.getInt(entries[idPosition]));
				if(row == null) {
					int newRow = table.row_increment();
					for(int c = 0; c < count; c++) {copyValue(header, entries[c], types[c], newRow, columns[c]);}
					if(idPosition >= 0) {rowOfId.put(header.getInt(entries[idPosition]), newRow);}
					traceCounts.add(1);
					continue;
				}
				// seen includes this trace, so the update below is a running mean. Example: row
				// value 10, trace 12, seen 2 gives 11.
				int seen = traceCounts.get(row) + 1;
				traceCounts.set(row, seen);
				int id = header.getInt(entries[idPosition]);
				for(int c = 0; c < count; c++) {
					// The ID matches by construction, and text has no numeric difference.
					if(c == idPosition || types[c] == DataType.Text) {continue;}
					double tableValue = table.getDouble(row, columns[c]);
					double traceValue = header.getDouble(entries[c]);
					// The comparison uses the row value before merging, so in merge mode traces
					// are checked against the running mean.
					if(Math.abs(tableValue - traceValue) > tolerance()) {
						addConflict(id, row, names.get(c), traceValue, t, position);
					}
					if(mergeMode) {
						table.putDouble(row, columns[c], tableValue + (traceValue - tableValue) / seen);
					}
				}
			}
			// Reached only when every trace was handled; an exception leaves tracesHandled
			// unchanged.
			tracesHandled += ensemble.traceCount();
		}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	protected void copyValue(Column_Abstract header, int entry, DataType type, int row, int column) throws Exception {
		switch(type) {
			case Text: table.putString(row, column, header.getString(entry)); break;
			case Long: table.putLong(row, column, header.getLong(entry)); break;
			case Bool: table.putBool(row, column, header.getBool(entry)); break;
			case Short:
			case Int: table.putInt(row, column, header.getInt(entry)); break;
			default: table.putDouble(row, column, header.getDouble(entry)); break;
		}
	}

	/**
	 * One conflict per ID, whose startIndex is the row. A value counts only when no value within
	 * 0.5 is already recorded for that column. rowCount is the row's trace count so far.
	 */
	protected void addConflict(int id, int row, String columnName, double value, int index, long position) throws Exception {
		TableParserConflict conflict;
		if(conflicts.containsKey(id)) {
			conflict = conflicts.get(id);
		}
		else {
			conflict = new TableParserConflict();
			conflict.id = id;
			conflict.startIndex = row;
			conflicts.put(conflict, id);
		}
		if(conflict.addConflict(columnName, tolerance(), value, index, position)) {
			conflict.conflictCount++;
			conflict.endIndex = index;
		}
		conflict.columnCount = conflict.columns.size();
		conflict.rowCount = traceCounts.get(row);
	}

	/**
	 * Summary of the parsed IDs: the ID, its number of traces and of conflicting columns
	 */
	public Table_Abstract createSimpleTable() {
		Table_Memory summary = new Table_Memory();
		try {
			summary.setName(table.name());
			// Without an ID column the row number stands in as the ID. Conflicts then show as 0,
			// since they are keyed by ID.
			int idColumn = table.column_exists(table.idColumnName()) ? table.column_indexOfColumn(table.idColumnName()) : -1;
			int outId = summary.column_append(idColumn >= 0 ? table.idColumnName() : "Row", DataType.Int);
			int outTraces = summary.column_append("Traces", DataType.Int);
			int outConflicts = summary.column_append("Conflicts", DataType.Int);
			for(int r = 0; r < table.row_count(); r++) {
				int row = summary.row_increment();
				int id = idColumn >= 0 ? table.getInt(r, idColumn) : r;
				summary.putInt(row, outId, id);
				// Rows with no trace count get 0.
				summary.putInt(row, outTraces, r < traceCounts.size() ? traceCounts.get(r) : 0);
				summary.putInt(row, outConflicts, idColumn >= 0 && conflicts.containsKey(id) ? conflicts.get(id).columnCount : 0);
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
		return summary;
	}

	/**
	 * Write the conflicts to a text file, one line per conflicting value
	 * @param path File path
	 */
	public void saveConflicts(String path) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
			writer.write("ID,Row,Column,Value,Trace");
			writer.newLine();
			for(TableParserConflict conflict : conflicts.getValues()) {
				for(TableParserConflict.ConflictColumn column : conflict.columns) {
					for(TableParserConflict.ConflictEntry entry : column.entries) {
						// Value is the conflicting value and Trace its position over all ensembles
						// handled.
						writer.write(conflict.id + "," + conflict.startIndex + "," + column.name + "," + entry.position + "," + entry.offset);
						writer.newLine();
					}
				}
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e);}
	}
}
