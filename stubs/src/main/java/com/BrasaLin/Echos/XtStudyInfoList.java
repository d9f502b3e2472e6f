package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the names
 * of the surveys (studies) the environment serves.
 */
public class XtStudyInfoList extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;
}
