package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: a list of
 * strings (the options of the environment's initialisation).
 */
public class XtStringList extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;
}
