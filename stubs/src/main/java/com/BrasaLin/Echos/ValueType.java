package com.BrasaLin.Echos;

/**
 * Stand-in for the ECHOS seismic processing host's Java interface, whose native library can't be had: the value
 * types of the trace attributes of a gather.
 */
public enum ValueType
{
	XtTypeInt, XtTypeFloat, XtTypeDouble
}
