package com.BrasaLin.Refraction.files;

import com.SoldeBex.Seismic.ISeismicFile;

/**
 * One trace file of a statics project: where it is, its name, and the opened file.
 */
public class RefractionFileEntry
{
    /** Full path of the file */
    public String filePath;
    /** File name shown to the user */
    public String name;
    /** The opened trace file */
    public ISeismicFile traceFile;
    /** What the file holds (the opened trace file, a Segy for SEG-Y files) */
    public Object content;
}
