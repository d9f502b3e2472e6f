package com.BrasaLin.Math;

/**
 * The stop flags that the binning loops read: while no flags are set (null) they run to their end; set flags stop
 * them at the next check.
 */
public class ControlFlags
{
    private static volatile int[] flags = null;

    public static int[] getFlags()
    {
        return flags;
    }

    public static void setFlags(int[] value)
    {
        flags = value;
    }
}
