package com.BrasaLin.Tools;

/** Spacing of grid lines and tick marks on plot axes. */
public class MathUtil
{
    /**
     * A "round" step (1, 2 or 5 times a power of ten) that divides the range into about the given number of
     * intervals.
     */
    public static double gridStep(double range, int count)
    {
        range = Math.abs(range);
        if (count < 1) count = 1;
        // A zero, NaN or infinite range has no usable logarithm, so the step falls back to 1.
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) return 1.0;
        double raw = range / count;
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / power;
        // Range 37 over 5 intervals: raw 7.4, power 1, fraction 7.4 is not below 7, so nice is 10
        // and the step is 10.
        double nice = fraction < 1.5 ? 1 : fraction < 3 ? 2 : fraction < 7 ? 5 : 10;
        return nice * power;
    }

    /** The interval between labelled ticks: a round step for about the given number of labels. */
    public static double ticInterval(double range, int count)
    {
        return gridStep(range, count);
    }
}
