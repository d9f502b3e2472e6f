package com.BrasaLin.Job;

/** A span of time (milliseconds since the epoch) during which a job ran. */
public class Interval
{
    /**
     * JobManager.runJob fills both from System.currentTimeMillis, taken before and after run().
     */
    public long start;
    public long end;

    public Interval(long start, long end)
    {
        this.start = start;
        this.end = end;
    }
}
