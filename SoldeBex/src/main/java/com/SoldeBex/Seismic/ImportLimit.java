package com.SoldeBex.Seismic;

/**
 * A limit that an import applies to one header field of the traces it reads.
 */
public class ImportLimit
{
	/**
	 * A field spans lastByte - fieldWidth + 1 to lastByte: bytes 5 to 8 when lastByte is 8.
	 */
	public String label = "";
	public String units = "";
	public String description = "";
	/** Last byte of the field in the trace header (1-based) */
	public int lastByte = 0;
	/** Width of the field in bytes */
	public int fieldWidth = 4;
}
