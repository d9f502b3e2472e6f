package com.BrasaLin.Windows.Volume;

import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The guard that the volume interpolation panel reads before it interpolates: the panel goes on only
 * while the entries are there (a null stops it).
 */
public class SqlTextSink
{
    /**
     * Starts empty, not null, so the panel proceeds by default.
     */
    protected static RefractionHelper[] entries = new RefractionHelper[0];

    public static RefractionHelper[] getEntries() { return entries; }
}
