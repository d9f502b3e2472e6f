package com.BrasaLin.Echos;

/**
 * The record of an ECHOS trace file as the XML of a selection names it: survey, line, file, trace id, trace count
 * and the index of the file in its stack (-1 when none).
 */
public class ModelEntry
{
	/**
	 * These defaults are what parseRecordHeader returns when a record fails to parse.
	 */
	public String survey = "";
	public String line = "";
	public String stackFile = "";
	public long traceId = 0L;
	public int traceCount = 0;
	public int stackIndex = -1;
}
