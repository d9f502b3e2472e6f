package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.TraceHeaderSet;

/**
 * An ECHOS trace file found from a selected record: the host's trace file, the header attributes to read from
 * its gathers, and the record's survey, line, file, trace id, trace count and stack index.
 */
public class TraceFileRef
{
	public final TraceHeaderSet headers;
	public final String line;
	public final String survey;
	public final String stackFile;
	public final long traceId;
	public final int traceCount;
	public final int stackIndex;
	protected final XtParadigmTraceFile traceFile;

	public TraceFileRef(TraceHeaderSet headers, XtParadigmTraceFile traceFile, String line, String survey, String stackFile, long traceId, int traceCount, int stackIndex)
	{
		this.headers = headers;
		this.traceFile = traceFile;
		this.line = line;
		this.survey = survey;
		this.stackFile = stackFile;
		this.traceId = traceId;
		this.traceCount = traceCount;
		this.stackIndex = stackIndex;
	}

	/** The host's trace file */
	public XtParadigmTraceFile getHeader()
	{
		return traceFile;
	}
}
