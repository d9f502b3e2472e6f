package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the file
 * records of a survey.
 */
public class XtParadigmFileRecList extends ArrayList<XtParadigmFileRec>
{
	private static final long serialVersionUID = 1L;

	public int getCount()
	{
		return size();
	}

	public XtParadigmFileRec getRecord(int index)
	{
		return get(index);
	}
}
