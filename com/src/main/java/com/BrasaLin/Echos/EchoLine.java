package com.BrasaLin.Echos;

/**
 * A line of an ECHOS survey that a run over a station table met.
 */
public class EchoLine
{
	protected final String text;

	public EchoLine(String text)
	{
		// null is kept as "", so getText never returns null.
		this.text = text == null ? "" : text;
	}

	public String getText()
	{
		return text;
	}
}
