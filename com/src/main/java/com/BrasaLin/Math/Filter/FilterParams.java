package com.BrasaLin.Math.Filter;

/** The low-pass response of {@link FilterDesign}, set by its frequency and a fractional order. */
public class FilterParams extends FilterDesign
{
    /**
     * Same as setCutoff, so it also enables the filter.
     */
    public void setFrequency(float frequency)
    {
        setCutoff(frequency);
    }
}
