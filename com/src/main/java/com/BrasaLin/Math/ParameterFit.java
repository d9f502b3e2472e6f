package com.BrasaLin.Math;

/** A linear fit of a parameter, value = first + second * x, kept within [min, max], as the project keeps it. */
public class ParameterFit
{
    public double first = 0;
    public double second = 0;
    public double min = -Double.MAX_VALUE;
    public double max = Double.MAX_VALUE;

    public void setFirst(double value) { first = value; }
    public void setSecond(double value) { second = value; }

    /**
     * Swapped bounds are accepted: setRange(5, 1) stores min 1 and max 5.
     */
    public void setRange(double min, double max)
    {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
    }
}
