package com.BrasaLin.Windows.Shared;

/**
 * The flow flags that the tab strip and radio widgets read at the start of their handlers: the stop flag is 0 and
 * the run flag is not, so they run normally.
 */
public class FlowFlags
{
    /**
     * stopFlag always returns 0 and runFlag always returns 1, so the two flags never compare
     * equal.
     */
    private static final int stop = 0;
    private static final int run = 1;

    public static int stopFlag() { return stop; }
    public static int runFlag() { return run; }
}
