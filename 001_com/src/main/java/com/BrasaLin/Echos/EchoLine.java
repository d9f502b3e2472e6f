package com.BrasaLin.Echos;

/**
 * A line of an ECHOS survey that a run over a station table met, with the number of table rows found on it.
 */
public class EchoLine
{
	protected final String text;
	protected final int rowCount;

	public EchoLine(String text, int rowCount)
	{
		this.text = text == null ? "" : text;
		this.rowCount = rowCount;
	}

	public String getText()
	{
		return text;
	}

	public int getRowCount()
	{
		return rowCount;
	}
}
