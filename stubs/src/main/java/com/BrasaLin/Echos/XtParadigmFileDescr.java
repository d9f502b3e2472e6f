package com.BrasaLin.Echos;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: where a file
 * record's data are on disk; its flags are 1 when the file exists (it has been exported), else 0.
 */
public class XtParadigmFileDescr
{
	protected final String path;
	protected final int flags;

	public XtParadigmFileDescr(String path, int flags)
	{
		this.path = path;
		this.flags = flags;
	}

	public String getPath()
	{
		return path;
	}

	public int getFlags()
	{
		return flags;
	}
}
