package com.BrasaLin.Windows.Geometry;

/**
 * The guard of the group trace summary's table building: it goes on while there is a name (a null stops it).
 */
public class ValueType
{
    protected static String name = "";

    public static String getName() { return name; }
}
