package com.BrasaLin.Math;

/** A surface z = f(x, y) over world coordinates, as the gridded models give it. */
public interface GridFunction
{
    /**
     * The implementations shown here return NaN (or 0) where the surface has no value.
     */
    float valueAt(double x, double y);
}
