package com.BrasaLin.Math;

/**
 * The stop flags that the binning loops read: none are set (null), so they run to their end.
 */
public class ControlFlags
{
    private static final int[] flags = null;

    /**
     * Callers must take null as meaning no flag is set.
     */
    public static int[] getFlags()
    {
        return flags;
    }
}
