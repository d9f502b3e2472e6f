package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * A trace table with its shot and receiver indexes: fills ensembles by the values of a column
 */
public interface ITraceTable_Wrapper {

	/**
	 * The wrapped table, for access this interface does not cover.
	 */
	ITraceTable traceTable();

	/** Folder of the trace table */
	String path();

	/**
	 * Rebuilds both the shot and receiver indexes from the table's columns.
	 */
	void recreateIndexers();

	/**
	 * Rebuilds only the receiver index.
	 */
	void recreateReceiverIndex();

	/** Write every value of a column to a text file beside the table, one a line */
	void exportColumn(String columnName, boolean discretize);

	/** Fill the ensemble with the rows whose column value lies in [minValue, maxValue] */
	void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue) throws Exception;

	/** Fill the ensemble with the rows whose values of two columns lie in both ranges */
	void populateEnsemble(Ensemble ensemble, String columnName, int minValue, int maxValue,
			String condiColumnName, int condiMinValue, int condiMaxValue) throws Exception;

	/** Remember the rows whose column value lies in [minValue, maxValue] */
	void prepareIndexColumn(String columnName, int minValue, int maxValue) throws Exception;

	/** Set a column to a value in the rows remembered by prepareIndexColumn */
	void setIntValueUsingPreparedIndices(String columnName, int value) throws Exception;
}
