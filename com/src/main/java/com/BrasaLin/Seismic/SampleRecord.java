package com.BrasaLin.Seismic;

/**
 * One trace of a station record of a seismic line, waiting to be written: its samples scaled to
 * 16 bits, the scale, and three header values.
 */
public class SampleRecord
{
    /** Samples times the scale */
    public short[] samples;
    /** Factor that turned the amplitudes into the samples */
    public float scale;
    /**
     * Header values stored in the trace header: value1 at byte 8, value2 at byte 4, value3 at byte
     * 16.
     */
    public int value1, value2, value3;
}
