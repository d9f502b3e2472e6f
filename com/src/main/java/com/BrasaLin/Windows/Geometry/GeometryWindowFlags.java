package com.BrasaLin.Windows.Geometry;

/**
 * The flag of the geometry status panel's row search: with it the search looks at every row (a null
 * flag stops after the first).
 */
public class GeometryWindowFlags
{
    /**
     * Package code may reassign this; readers always get the current value through getFlag.
     */
    protected static String flag = "";

    public static String getFlag() { return flag; }
}
