package com.BrasaLin.Windows.Refraction.Picking;

/**
 * The guard of the plane picking widget's loops: a non-null flag stops them.
 */
public class FlowFlag
{
    /**
     * Null until set; protected, so only this package and subclasses can set it.
     */
    protected static String flag = null;

    public static String get() { return flag; }
}
