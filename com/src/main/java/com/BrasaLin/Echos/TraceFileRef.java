package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.TraceHeaderSet;

/**
 * An ECHOS trace file found from a selected record: the host's trace file that the import reads.
 */
public class TraceFileRef
{
	protected final XtParadigmTraceFile traceFile;

	/** The record's header set, line, survey, file, trace id, trace count and stack index name the file found. */
	public TraceFileRef(TraceHeaderSet headers, XtParadigmTraceFile traceFile, String line, String survey, String stackFile, long traceId, int traceCount, int stackIndex)
	{
		// Only the trace file is kept; the header set, names, ids, count and index passed in are
		// not stored.
		this.traceFile = traceFile;
	}

	/** The host's trace file */
	public XtParadigmTraceFile getHeader()
	{
		return traceFile;
	}
}
