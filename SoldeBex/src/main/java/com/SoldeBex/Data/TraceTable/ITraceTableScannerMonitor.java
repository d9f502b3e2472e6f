package com.SoldeBex.Data.TraceTable;

/**
 * Told of the progress of a scan through a trace table
 */
public interface ITraceTableScannerMonitor {
	/**
	 * Progress so far; the name gives it as a percentage.
	 */
	void setPercentDone(double percentDone);
	void setMessage(String message);
}
