package com.BrasaLin.Seismic;

/**
 * A part of a time slice of the slice table of a seismic line: the slices hold a list of them.
 */
public class SeismicEntry
{
}
