package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;

/**
 * The test run of a comparison: counts what EchoComparer.compare would read, label, change and skip, and changes
 * neither table.
 */
public class EchoProcessor
{
	public static EchoResult processTables(Table_Abstract table, Table_Abstract updated, EchoHandle handle, String value, String lineText, String label) throws Exception
	{
		// A run with apply false appends no column and writes no value, but it still replaces the
		// handle's line.
		return EchoComparer.transfer(table, updated, handle, value, lineText, label, false);
	}
}
