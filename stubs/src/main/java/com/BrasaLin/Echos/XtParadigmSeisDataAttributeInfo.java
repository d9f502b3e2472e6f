package com.BrasaLin.Echos;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the
 * description of a seismic data attribute (an axis or header of a data set).
 */
public class XtParadigmSeisDataAttributeInfo
{
	protected final String name, kind, domain, format;
	protected final int first, last, step, count, flags;

	public XtParadigmSeisDataAttributeInfo(String name, String kind, String domain, String format, int first, int last, int step, int flags)
	{
		this.name = name;
		this.kind = kind;
		this.domain = domain;
		this.format = format;
		this.first = first;
		this.last = last;
		this.step = step;
		this.count = step == 0 ? 1 : (last - first) / step + 1;
		this.flags = flags;
	}

	public String getName() { return name; }
	public String getKind() { return kind; }
	public String getDomain() { return domain; }
	public String getFormat() { return format; }
	public int getFirst() { return first; }
	public int getLast() { return last; }
	public int getStep() { return step; }
	public int getCount() { return count; }
	public int getFlags() { return flags; }
}
