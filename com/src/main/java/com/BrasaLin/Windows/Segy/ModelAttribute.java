package com.BrasaLin.Windows.Segy;

/**
 * The guard of the SEG-Y panels' header writing: a non-null marker stops it.
 */
public class ModelAttribute
{
    /**
     * Null by default, so header writing goes ahead.
     */
    protected static String marker = null;

    public static String marker() { return marker; }
}
