package com.BrasaLin.Math.Filter;

/**
 * A low-pass Butterworth response: gain 1 / sqrt(1 + (f / cutoff)^(2 * order)), with the cutoff frequency in Hz.
 */
public class FilterDesign extends SignalFilter
{
    protected float cutoff = 35.0F;
    protected float order = 4.0F;

    public void setCutoff(float frequency)
    {
        // The floor keeps the frequency ratio finite.
        cutoff = Math.max(1.0E-4F, frequency);
        enabled = true;
    }

    public void setOrder(float order)
    {
        this.order = Math.max(0.5F, order);
        enabled = true;
    }

    @Override
    public float apply(float frequency)
    {
        // Gain is symmetric in frequency; at the cutoff it is 1/sqrt(2), about 0.707.
        double ratio = Math.abs(frequency) / cutoff;
        return (float)(1.0 / Math.sqrt(1.0 + Math.pow(ratio, 2.0 * order)));
    }
}
