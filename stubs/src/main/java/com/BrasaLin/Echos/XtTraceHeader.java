package com.BrasaLin.Echos;

import java.nio.ByteBuffer;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the header
 * of the last trace read from a trace file (the 240 bytes of its SEG-Y trace header).
 */
public class XtTraceHeader
{
	protected final XtParadigmTraceFile source;
	protected final byte[] bytes = new byte[240];

	public XtTraceHeader(XtParadigmTraceFile source)
	{
		this.source = source;
	}

	/** The 4-byte integer at a byte position, scaled by the SEG-Y scalar at scalarPosition (none when negative) */
	double value(int position, int scalarPosition)
	{
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		double value = buffer.getInt(position);
		if(scalarPosition < 0) return value;
		short scalar = buffer.getShort(scalarPosition);
		return scalar > 0 ? value * scalar : scalar < 0 ? value / -scalar : value;
	}
}
