package com.BrasaLin.Action.Export;

/**
 * What the synthetic export writes: the near, mid and far offsets of its three offset classes, the time window
 * (ms) and the output file. The export settings dialog fills it and submits it to the refraction manager.
 */
public class ExportParameters
{
    /**
     * Defaults keep near, mid and far offsets increasing: 3000 below 6000 below 8000.
     */
    public double nearOffset = 3000.0;
    public double midOffset = 6000.0;
    public double farOffset = 8000.0;
    public double minTime = -2000.0;
    public double maxTime = -4000.0;
    public String fileName = "";
}
