package com.BrasaLin.Echos;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: a line of a
 * survey, with its id, number, name and detail text.
 */
public class XtLineInfo
{
	protected final long id;
	protected final long number;
	protected final String name;
	protected final String detail;

	public XtLineInfo(long id, long number, String name, String detail)
	{
		this.id = id;
		this.number = number;
		this.name = name;
		this.detail = detail;
	}

	public long getLineId()
	{
		return id;
	}

	public long getLineNumber()
	{
		return number;
	}

	public String getName()
	{
		return name;
	}

	/** The text that names the line (its name) */
	public String getText()
	{
		return name;
	}

	public String getDetail()
	{
		return detail;
	}

	/** The name and the detail of the line */
	public String getLineDescription()
	{
		return detail.isEmpty() ? name : name + " " + detail;
	}
}
