package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of one row per trace, kept in a file and read section by section
 */
public interface ITraceTable {

	/** Folder of the table, ending in a separator */
	String path();

	/**
	 * Row numbers are long, so a table can hold more rows than an int counts.
	 */
	long rowCount();

	/** Rows held in memory at a time */
	int sectionRowCount();

	/**
	 * Text columns aren't counted; a trace table holds no text columns.
	 */
	int column_count();

	boolean column_exists(String columnName);

	/**
	 * Throws when no column has that name.
	 */
	int column_indexOfColumn(String columnName) throws Exception;

	/**
	 * Throws on an index outside 0 to column_count() - 1.
	 */
	String column_name(int index) throws Exception;

	DataType column_type(int index) throws Exception;

	/**
	 * Add a column in a free slot of the rows (see needToExpandTableMemory), or return the index of the
	 * column of that name
	 */
	int column_append(String columnName, DataType type) throws Exception;

	/** Names of all columns */
	ArrayList<String> columns();

	/** Names of the columns that begin with a prefix */
	ArrayList<String> columns(String prefix);

	/** True, when the rows have no free slot left for a column of this type */
	boolean needToExpandTableMemory(DataType type);

	/** Set a column to one value in every row */
	void setColumnValue(int column, float value) throws Exception;

	/**
	 * Values are converted to the requested type from the column's own type, so float and double
	 * columns are rounded here.
	 */
	int getInt(long row, int column) throws Exception;

	long getLong(long row, int column) throws Exception;

	float getFloat(long row, int column) throws Exception;

	String getString(long row, int column) throws Exception;

	/**
	 * The value is converted to the column's type on writing.
	 */
	void putInt(long row, int column, int value) throws Exception;

	void putLong(long row, int column, long value) throws Exception;

	void putFloat(long row, int column, float value) throws Exception;

	/** Write the rows held in memory back to the file */
	void saveCurrentSection() throws Exception;

	/** Add a trace to the ensemble for each of the first count rows listed */
	void populateEnsemble(Ensemble ensemble, Column_Long rows, int count) throws Exception;

	/** Add a trace to the ensemble for each of count rows from startRow on */
	void populateEnsemble(Ensemble ensemble, long startRow, int count) throws Exception;

	/** Add a trace to the ensemble for each row whose column value lies in [minValue, maxValue] */
	void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue) throws Exception;

	/** Add a trace to the ensemble for each row whose column value is one of the values */
	void populateEnsemble(Ensemble ensemble, String columnName, List<Integer> values) throws Exception;

	/** Add a trace to the ensemble for each row whose values of two columns lie in both ranges */
	void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue,
			String condiColumnName, int condiMinValue, int condiMaxValue) throws Exception;

	/** Append count rows from startRow on to a table, adding the columns it lacks */
	void populateTable(Table_Abstract table, long startRow, int count) throws Exception;

	/**
	 * Copy the row values into the headers of traces that came from this table: the row of a trace is its
	 * header index, or its value of the table's row-number column (the first Long column of the table that the
	 * ensemble's headers hold)
	 */
	void fillEnsembleHeaders(Ensemble ensemble) throws Exception;

	/** Write a header value of the ensemble's traces back into the rows they were read from */
	void mergeHeaderValue(Ensemble ensemble, String columnName) throws Exception;
}
